/*
 * Shows short or long toasts, either through the static calls with any context, or through an
 * instance that keeps the application context where there is one.
 */
package com.bridatix.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private final Context context;

    public ToastUtil(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void toastShortShow(String msg) {
        // The instance methods only forward to the static ones with the kept context.
        toastShortShow(context, msg);
    }

    public void toastLongShow(String msg) {
        toastLongShow(context, msg);
    }

    public static void toastShortShow(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastLongShow(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
