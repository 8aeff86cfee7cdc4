/*
 * One callback with the playback time in microseconds and a percentage.
 */
package com.lansosdk.box;

/**
 * Playback progress.
 */
public interface OnBridaTixSDKPlayProgressListener {
    void onBridaTixSDKPlayProgress(long ptsUs, int percent);
}
