package com.wn.utils.sys;

import android.content.Context;
import android.os.Vibrator;

import com.wn.cutvideo.WnApp;

public class SysUtil {

    /**
     * An id for the index-th item of a batch added now: unique across batches, and far above the
     * small ids (below 20) of the built-in items.
     */
    public static long getUniId(int index) {
        // Stays unique only while index is below 1000. At millisecond 5, index 2 gives 5002; index
        // 1000 would equal millisecond 6, index 0.
        return System.currentTimeMillis() * 1000 + index;
    }

    public static void vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator) WnApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}
