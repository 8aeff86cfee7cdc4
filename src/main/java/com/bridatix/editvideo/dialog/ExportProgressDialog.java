/*
 * Shows export progress as text. Each setMessage updates the text and shows the dialog if it is
 * hidden. The close icon calls the optional listener first, then dismisses.
 */
package com.bridatix.editvideo.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatix.common.base.BaseDialog;
import com.bridatix.editvideo.R;

/**
 * 导出进度框. Like LoadingUtil, setting a message shows the dialog when it is hidden, so callers
 * never call show(). The close icon reports onClose and dismisses.
 */
public class ExportProgressDialog extends BaseDialog {
    private TextView progressTv;
    private OnClickCloseListener onClickCloseListener;

    public ExportProgressDialog(Activity activity) {
        super(activity, false, R.layout.dialog_export_progress);
        setCenter(0.5f, false);
        progressTv = findViewById(R.id.export_progress_tv);
        ImageView close = findViewById(R.id.export_progress_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss and may be unset; the dialog closes either way.
                if (onClickCloseListener != null) {
                    onClickCloseListener.onClose();
                }
                dismiss();
            }
        });
    }

    public void setMessage(String message) {
        progressTv.setText(message);
        // The isShowing check stops repeated progress updates from calling show() again.
        if (!isShowing()) {
            show();
        }
    }

    public interface OnClickCloseListener {
        void onClose();
    }

    public void setOnClickCloseListener(OnClickCloseListener onClickCloseListener) {
        this.onClickCloseListener = onClickCloseListener;
    }
}
