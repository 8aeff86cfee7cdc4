package io.dcloud.feature.uniapp.common;

import android.content.Intent;

/**
 * Stand-in for the host SDK's module base class (the SDK is not served by a registry).
 * The host creates the module, hands it its instance and forwards activity results to it.
 */
public class UniModule {

    protected UniSDKInstance mUniSDKInstance;

    /** Called by the host when it creates the module. */
    public void setUniSDKInstance(UniSDKInstance instance) {
        mUniSDKInstance = instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
