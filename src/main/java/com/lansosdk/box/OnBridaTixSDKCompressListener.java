package com.lansosdk.box;

/**
 * Progress and end of a compression.
 */
public interface OnBridaTixSDKCompressListener {
    /**
     * The order is percent first, then total, then index.
     */
    void onCompressProgress(int percent, int total, int index);

    void onCompressCompleted();
}
