package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the customer-service SDK, a remote service that is not rebuilt here: it keeps the
 * user it was given until logout, and records which consultation it was asked to open.
 */
public class Unicorn {

    private static YSFUserInfo userInfo;
    private static String openedTitle;
    private static ConsultSource openedSource;

    public static void setUserInfo(YSFUserInfo info) {
        userInfo = info;
    }

    public static YSFUserInfo getUserInfo() {
        return userInfo;
    }

    public static void logout() {
        userInfo = null;
    }

    /**
     * Opens no chat screen, unlike the SDK; just records it.
     */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Log.i("Unicorn", "open service " + title + " from " + (source == null ? null : source.uri));
        openedTitle = title;
        openedSource = source;
    }

    public static String getOpenedTitle() {
        return openedTitle;
    }

    public static ConsultSource getOpenedSource() {
        return openedSource;
    }
}
