package com.lansosdk.box;

/**
 * Called with an engine error code.
 */
public interface OnBridaTixSDKErrorListener {
    void onBridaTixSDKError(int errorCode);
}
