package com.bridatix.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Durations as "mm:ss" ("h:mm:ss" from an hour on), and the save times of drafts.
 */
public class TimeUtil {

    /** Draft save time: the part before '-' is what the draft list shows. */
    private static final String UPDATE_TIME_PATTERN = "yyyy/MM/dd HH:mm-ss";

    /**
     * 3725 gives "1:02:05" and 125 gives "02:05".
     */
    public static String formatSecond(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String msToSecond(int ms) {
        return formatSecond(ms / 1000);
    }

    public static String usToSecond(long us) {
        return formatSecond((int) (us / 1000000L));
    }

    /** Playing time in microseconds. */
    public static String generateTime(long us) {
        return usToSecond(us);
    }

    /** A save time usable as a file and folder name. */
    public static String formatCurrentTime(long ms) {
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(ms));
    }

    public static String formatTime(long ms) {
        // A new format on each call, since SimpleDateFormat is not safe to share between threads.
        return new SimpleDateFormat(UPDATE_TIME_PATTERN, Locale.US).format(new Date(ms));
    }

    /**
     * A save time made by formatTime, in seconds since the epoch (0 if it does not read), so that
     * the difference of two fits an int.
     */
    public static long stringToTime(String time) {
        try {
            // A null or unreadable string throws, and the catch below turns it into 0.
            return new SimpleDateFormat(UPDATE_TIME_PATTERN, Locale.US).parse(time).getTime() / 1000L;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
