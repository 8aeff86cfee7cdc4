package com.bridatix.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager {

    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True when the storage permissions are granted; otherwise asks for them (the answer comes to
     * the activity under requestCode) and returns false.
     */
    public static boolean checkStorage(Activity activity, int requestCode) {
        // Asks for both as soon as one is missing. The answer comes later, so false does not mean
        // denied.
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
                return false;
            }
        }
        return true;
    }
}
