package com.wn.chanf.mvp;

import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the live screens: asks for runtime permissions (onPermissionGranted once all are
 * granted, a toast otherwise) and leaves the screen with bye().
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Asks for the permissions not granted yet; with none missing, onPermissionGranted runs at once.
     */
    protected void requestPermission(String[] perms, int requestCode) {
        List<String> deniedPermissions = new ArrayList<>();
        // Below M, permissions are granted at install, so the list stays empty and the grant is
        // immediate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : perms) {
                if (PermissionChecker.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(perm);
                }
            }
        }
        // An empty perms array also counts as granted at once.
        if (deniedPermissions.isEmpty()) {
            onPermissionGranted(requestCode);
        } else {
            // Only the missing permissions are asked for. The answer arrives in
            // onRequestPermissionsResult with the same requestCode.
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result (the request was cancelled) is not a grant.
        if (grantResults.length == 0) {
            onPermissionDenied(requestCode);
            return;
        }
        // One denial fails the whole request.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                onPermissionDenied(requestCode);
                return;
            }
        }
        onPermissionGranted(requestCode);
    }

    protected void onPermissionGranted(int requestCode) {
    }

    protected void onPermissionDenied(int requestCode) {
        // Subclasses overriding this replace the toast.
        Toast.makeText(this, "请授权后使用", Toast.LENGTH_SHORT).show();
    }

    /**
     * 关闭当前页面
     */
    public void bye() {
        finish();
    }
}
