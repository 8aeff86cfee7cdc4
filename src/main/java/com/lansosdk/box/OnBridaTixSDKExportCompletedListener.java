package com.lansosdk.box;

/**
 * Called with the path of the exported file.
 */
public interface OnBridaTixSDKExportCompletedListener {
    /**
     * dstPath is where the exported file was written.
     */
    void onBridaTixSDKExportCompleted(String dstPath);
}
