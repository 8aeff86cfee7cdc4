package com.lansosdk.box;

/**
 * Sees each decoded video frame; returns the data to use (null drops it).
 */
public interface OnBridaTixSDKFrameOutListener {
    /**
     * The caller waits for this return, so slow work here slows decoding.
     */
    byte[] onVideoFrameOut(byte[] data, int width, int height, int rotate);
}
