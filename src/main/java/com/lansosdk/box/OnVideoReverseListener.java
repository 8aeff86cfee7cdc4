package com.lansosdk.box;

/**
 * Progress and end of reversing a video.
 */
public interface OnVideoReverseListener {
    void reverseProgress(int percent);

    void onCompleted(boolean isSuccess);
}
