/*
 * Sends debug messages to the Android log under one tag.
 */
package com.wn.cutvideo.module.common;

import android.util.Log;

public class JLogger {

    private static final String TAG = "JLogger";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
