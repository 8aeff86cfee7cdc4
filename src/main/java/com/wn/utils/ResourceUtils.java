/*
 * Looks up a string resource through the application instance's context.
 */
package com.wn.utils;

import com.wn.cutvideo.WnApp;

public class ResourceUtils {

    public static String getString(int resId) {
        return WnApp.getInstance().getString(resId);
    }
}
