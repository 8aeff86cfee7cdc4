package com.bridatix.shoot.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Small screen helpers of the camera: a message dialog.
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
}
