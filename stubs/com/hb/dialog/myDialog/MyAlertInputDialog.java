package com.hb.dialog.myDialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

/**
 * Stand-in for the hb dialog library's input alert (not served by a registry): the alert with a
 * text field under its title; getResult is the text typed, also after the dialog closed.
 */
public class MyAlertInputDialog extends MyAlertDialog {

    private final EditText editText;

    public MyAlertInputDialog(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setTextColor(Color.BLACK);
        content.addView(editText, 1);
    }

    @Override
    public MyAlertInputDialog builder() {
        return this;
    }

    @Override
    public MyAlertInputDialog setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    public MyAlertInputDialog setEditText(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
        return this;
    }

    public String getResult() {
        return editText.getText().toString();
    }
}
