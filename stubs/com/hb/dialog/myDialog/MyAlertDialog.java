package com.hb.dialog.myDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the hb dialog library's alert (not served by a registry): a title, a message and up
 * to two buttons; a button runs its listener and closes the dialog.
 */
public class MyAlertDialog {

    protected final Context context;
    protected final Dialog dialog;
    protected final LinearLayout content;
    private final TextView titleView;
    private final TextView msgView;
    private final LinearLayout buttons;

    public MyAlertDialog(Context context) {
        this.context = context;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        content.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        msgView = new TextView(context);
        msgView.setTextColor(0xFF333333);
        msgView.setPadding(0, pad / 2, 0, pad / 2);
        buttons = new LinearLayout(context);
        content.addView(titleView);
        content.addView(msgView);
        content.addView(buttons);
        dialog.setContentView(content);
    }

    public MyAlertDialog builder() {
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        msgView.setText(msg);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        addButton(text, listener, 0xFFFE2C55);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        addButton(text, listener, 0xFF666666);
        return this;
    }

    private void addButton(String text, final View.OnClickListener listener, int color) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
