/*
 * Shows actions for a cached video as two groups: a rename, delete and cancel row set, and a
 * separate management container, with isManagerMode choosing which group is visible. Only cancel
 * is wired here, and it dismisses; rename, delete and manageDelete are public so the owner can
 * attach its own click handlers.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.editvideo.R;

/**
 * 视频缓存pop
 *
 */
public class VideoCachePopupWindow extends BasePopupWindow {

    public VideoCachePopupWindow(View popView, int width, int height, Activity activity) {
        super(popView, width, height, activity);
        manageDelete = popView.findViewById(R.id.popup_manage_delete);
        manageContainer = popView.findViewById(R.id.popup_manage_container);
        rename = popView.findViewById(R.id.popup_video_cache_rename);
        delete = popView.findViewById(R.id.popup_video_delete);
        cancel = popView.findViewById(R.id.popup_video_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private boolean isManagerMode = false;

    private RelativeLayout manageContainer;
    public RelativeLayout rename, delete, cancel;
    public LinearLayout manageDelete;

    /**
     * Shows exactly one of the two groups: true hides the three action rows and shows the
     * management container, and false does the reverse. Before the first call, every view keeps
     * its layout visibility.
     */
    public void isManagerMode(boolean isManagerMode) {
        if (isManagerMode) {
            rename.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            manageContainer.setVisibility(View.VISIBLE);

        } else {
            rename.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            manageContainer.setVisibility(View.GONE);

        }
    }
}
