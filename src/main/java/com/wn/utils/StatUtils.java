package com.wn.utils;

import com.wn.cutvideo.WnApp;

/**
 * Usage events of the live screens, handed to the shared statistics hook.
 */
public class StatUtils {

    public static void upload(String event) {
        // Always passes the application, so any screen may call this.
        com.bridatix.shoot.StatUtils.upload(WnApp.getInstance(), event);
    }
}
