package com.wn.cutvideo;

import android.app.Application;

/**
 * The application: screens and helpers that have no Context of their own use it through
 * getInstance().
 */
public class WnApp extends Application {

    private static WnApp instance;

    /**
     * Null until onCreate runs, e.g. for a ContentProvider that starts before the Application.
     */
    public static WnApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, before anything later in startup can call getInstance().
        instance = this;
        // the manifest's theme, for the rows that adapters inflate from this context
        setTheme(R.style.AppTheme);
    }
}
