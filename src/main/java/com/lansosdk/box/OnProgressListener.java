package com.lansosdk.box;

/**
 * Processing progress.
 */
public interface OnProgressListener {
    void onProgress(long ptsUs, int percent);
}
