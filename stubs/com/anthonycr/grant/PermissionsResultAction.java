package com.anthonycr.grant;

/**
 * Stand-in for the grant library's result callback (the library is not served by a registry):
 * onGranted once every asked permission is granted, onDenied for each one refused.
 */
public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
