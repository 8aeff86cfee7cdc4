/*
 * Writes each engine message to Android's log under one tag and, when a listener is set, posts the
 * level and text to a handler on the main looper. out() is synchronized, so worker threads logging
 * at once create only one handler, made on first use.
 */
package com.lansosdk.box;

import android.os.Looper;
import android.util.Log;

/**
 * The engine's log: Android's log, and a listener the host may set, told on the main thread.
 */
public class LSOLog {

    /** Receives each log line with its android.util.Log level. */
    public interface OnLogOutListener {
        void onLogOut(int level, String message);
    }

    private static final String TAG = "LSOLog";

    /**
     * Public and unsynchronized; out() checks it on each call, so setting it to null stops
     * posting.
     */
    public static OnLogOutListener logOutListener;

    private static LogHandler handler;

    public static void d(String message) {
        // String.valueOf turns a null message into the text "null" for Log, while the listener
        // receives the raw null.
        Log.d(TAG, String.valueOf(message));
        out(Log.DEBUG, message);
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
        out(Log.INFO, message);
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
        out(Log.WARN, message);
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
        out(Log.ERROR, message);
    }

    public static void e(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
        // The listener gets the throwable's toString appended, not its stack trace.
        out(Log.ERROR, message + ": " + t);
    }

    private static synchronized void out(int level, String message) {
        if (logOutListener != null) {
            if (handler == null) {
                handler = new LogHandler(Looper.getMainLooper());
            }
            handler.sendMessage(handler.obtainMessage(604, level, 0, message));
        }
    }
}
