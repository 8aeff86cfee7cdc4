package com.wn.utils;

import android.content.Context;

import com.wn.cutvideo.WnApp;

/**
 * The user's account values (the service user id).
 */
public class SPUtil {

    private static final String NAME = "wn_user";

    public static void set(String key, String value) {
        // A separate file from the live settings in SPUtils. apply writes in the background.
        WnApp.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
