package com.lansosdk.box;

/**
 * Called when processing has completed, with the output path if there is one.
 */
public interface OnCompletedListener {
    void onCompleted(String path);
}
