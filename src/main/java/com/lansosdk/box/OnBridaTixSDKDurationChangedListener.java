package com.lansosdk.box;

/**
 * Called when the composition's duration changes.
 */
public interface OnBridaTixSDKDurationChangedListener {
    /**
     * durationUs is the new duration, in microseconds.
     */
    void onDurationChanged(long durationUs);
}
