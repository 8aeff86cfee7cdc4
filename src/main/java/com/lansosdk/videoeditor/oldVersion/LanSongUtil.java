package com.lansosdk.videoeditor.oldVersion;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

/**
 * Permission checks and the full-screen helper the camera screens call.
 */
public class LanSongUtil {

    public static boolean checkCameraPermission(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    /** Recording needs the camera and the microphone. */
    public static boolean checkRecordPermission(Context context) {
        return granted(context, Manifest.permission.CAMERA) && granted(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * A null context counts as not granted. The check uses this process's pid and uid, so it
     * answers for this app.
     */
    private static boolean granted(Context context, String permission) {
        return context != null && context.checkPermission(permission, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /** Hides the navigation bar; it comes back on a swipe and hides again. */
    public static void hideBottomUIMenu(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // FULLSCREEN hides the status bar too. Without IMMERSIVE_STICKY, the first touch would
        // bring the navigation bar back and clear the flag.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
