package com.lansosdk.box;

/**
 * Called when playback reaches the end.
 */
public interface OnBridaTixSDKPlayCompletedListener {
    void onBridaTixSDKPlayCompleted();
}
