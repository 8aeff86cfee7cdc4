package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the grant library (not served by a registry): asks for every dangerous permission
 * the app's manifest declares and the user has not granted yet, and reports the outcome to the
 * action. A FragmentActivity gets the answer through a small headless fragment; another activity
 * is only asked.
 */
public class PermissionsManager {

    private static final int REQUEST_CODE = 0x5A;
    private static final String TAG = "grant_permissions";
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    public void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : manifestPermissions(activity)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && isDangerous(activity.getPackageManager(), permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        String[] asked = missing.toArray(new String[0]);
        if (activity instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.action = action;
            fragment.asked = asked;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, TAG).commitAllowingStateLoss();
        } else {
            // Unlike the grant library, which keeps the action until the activity passes its
            // result to notifyPermissionsChange, this stub keeps no reference to the action on
            // this path, so a plain Activity never gets onGranted or onDenied.
            ActivityCompat.requestPermissions(activity, asked, REQUEST_CODE);
        }
    }

    private static String[] manifestPermissions(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions == null ? new String[0] : info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** Asks once it is attached, hands the answer to the action, then removes itself. */
    public static class RequestFragment extends Fragment {
        PermissionsResultAction action;
        String[] asked;

        @Override
        public void onStart() {
            super.onStart();
            if (asked != null) {
                requestPermissions(asked, REQUEST_CODE);
                asked = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || action == null) {
                return;
            }
            boolean allGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    action.onDenied(permissions[i]);
                }
            }
            if (allGranted) {
                action.onGranted();
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
