package com.lansosdk.box;

/**
 * Called when the current time changes.
 */
public interface OnBridaTixSDKTimeChangedListener {
    /**
     * ptsUs is the current time, in microseconds; percent tracks it.
     */
    void onBridaTixSDKTimeChanged(long ptsUs, int percent);
}
