package com.lansosdk.box;

/**
 * Recording progress.
 */
public interface OnRecordProgressListener {
    void onRecordProgress(long totalUs, long presentUs);
}
