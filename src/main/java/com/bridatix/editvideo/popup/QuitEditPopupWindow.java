/*
 * Looks up the confirm and cancel text views of an exit prompt and exposes them as public fields,
 * leaving all click handling to the caller.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.editvideo.R;

/*退出时提示弹窗*/
public class QuitEditPopupWindow extends BasePopupWindow {
    public TextView quit_confirm;
    public TextView quit_cancel;

    public QuitEditPopupWindow(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height, activity);
        quit_confirm = contentView.findViewById(R.id.quit_confirm);
        quit_cancel = contentView.findViewById(R.id.quit_cancel);
    }
}
