/*
 * Edits one line of text. setEditText prefills the field, and confirm hands the current text to
 * the optional listener before closing. Cancel closes without reporting.
 */
package com.bridatix.editvideo.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.bridatix.common.base.BaseDialog;
import com.bridatix.editvideo.R;

/**
 * 输入文字的对话框: confirm reports the text and closes, cancel only closes.
 */
public class InputTextDialog extends BaseDialog {
    private EditText editText;
    private OnInputTextConfirmListener onInputTextConfirmListener;

    public InputTextDialog(Activity activity, boolean cancel, int layoutId) {
        super(activity, cancel, layoutId);
        setCenter(0.5f, false);
        editText = findViewById(R.id.input_text_dialog_et);
        findViewById(R.id.input_text_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.input_text_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInputTextConfirmListener != null) {
                    // Reports the text as typed, which may be empty. Without a listener, confirm
                    // just closes.
                    onInputTextConfirmListener.onConfirm(editText.getText().toString());
                }
                dismiss();
            }
        });
    }

    public void setEditText(String text) {
        editText.setText(text);
        // A null text leaves the field empty and skips the selection. Otherwise the cursor goes to
        // the end; for "abc" that is index 3.
        if (text != null) {
            editText.setSelection(text.length());
        }
    }

    public interface OnInputTextConfirmListener {
        void onConfirm(String result);
    }

    public void setOnInputTextConfirmListener(OnInputTextConfirmListener onInputTextConfirmListener) {
        this.onInputTextConfirmListener = onInputTextConfirmListener;
    }
}
