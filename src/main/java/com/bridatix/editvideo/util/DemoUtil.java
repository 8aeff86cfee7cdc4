package com.bridatix.editvideo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.bridatix.editvideo.EditVideoPlayerActivity;

/**
 * Small screen helpers of the editor: a message dialog and the preview of an exported video.
 */
public class DemoUtil {

    /**
     * 弹出提示框, closed by its only button.
     */
    public static void showDialog(Activity activity, String msg) {
        // Showing a dialog on a finishing activity would fail, so the message is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * 预览导出的视频: EditVideoPlayerActivity plays the file given as "videopath".
     */
    public static void startPreviewVideo(Activity activity, String path) {
        Intent intent = new Intent(activity, EditVideoPlayerActivity.class);
        // The key must match the one EditVideoPlayerActivity reads.
        intent.putExtra("videopath", path);
        activity.startActivity(intent);
    }
}
