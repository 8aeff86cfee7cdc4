/*
 * Shows a subtitle menu whose create row opens a text-input dialog and whose back button closes
 * the menu. When the user confirms non-empty text, it goes to the OnCreateSubtitleListener set
 * through setOnCreateSubtitleListener. Cancel only closes the dialog.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hb.dialog.myDialog.MyAlertInputDialog;
import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.editvideo.R;

public class SubtitlePopupWindow extends BasePopupWindow {

    private LinearLayout createSubtitle;
    private ImageView back;

    MyAlertInputDialog myAlertInputDialog;
    /**
     * Holds the text from the last confirmed dialog and starts empty.
     */
    String result = "";

    public SubtitlePopupWindow(View convertView, int width, int height, Activity activity) {
        super(convertView, width, height, activity);

        createSubtitle = (LinearLayout) convertView.findViewById(R.id.create_subtitle_ll);
        back = (ImageView) convertView.findViewById(R.id.iv_subtitle_return);

        createSubtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputTextDialog();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    // 字幕dialog
    private void inputTextDialog() {
        // A new dialog is built on every click, with a title and preset edit text. It is kept in
        // myAlertInputDialog so the button handlers can reach it.
        myAlertInputDialog = new MyAlertInputDialog(activity).builder()
                .setTitle(activity.getResources().getString(R.string.jianying_VideoOperateActivity_tips_inputText))
                .setEditText(activity.getResources().getString(R.string.jianying_VideoOperateActivity_tips_input));

        myAlertInputDialog.setPositiveButton(activity.getResources().getString(R.string.jianying_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before its text is read. An empty result sends no callback,
                // and a listener must be set before any non-empty confirm.
                myAlertInputDialog.dismiss();
                
                result = myAlertInputDialog.getResult();
                if (!TextUtils.isEmpty(result)) {
                    onCreateSubtitleListener.OnCreateSubtitle(result);
                }
            }
        }).setNegativeButton(activity.getResources().getString(R.string.jianying_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAlertInputDialog.dismiss();
            }
        });
        myAlertInputDialog.show();
    }

    private OnCreateSubtitleListener onCreateSubtitleListener;

    public void setOnCreateSubtitleListener(OnCreateSubtitleListener onCreateSubtitleListener) {
        this.onCreateSubtitleListener = onCreateSubtitleListener;
    }

    /**
     * 创建字幕的接口，通过接口回调返回字符串
     */
    public interface OnCreateSubtitleListener {
        /**
         * Receives only non-empty text, since empty results are filtered out before the call.
         */
        void OnCreateSubtitle(String s);
    }
}
