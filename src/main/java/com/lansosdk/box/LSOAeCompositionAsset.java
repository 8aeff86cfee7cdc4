/*
 * A frame source with a fixed slice size that reports readiness per time, copies a frame into a
 * caller's buffer, and can rewind or release.
 */
package com.lansosdk.box;

/**
 * AE合成的分片帧来源, 由AeCompositionHolder读取.
 */
public interface LSOAeCompositionAsset {

    int getSliceWidth();

    int getSliceHeight();

    /** timeUs时的帧是否已经可以读取. */
    boolean isSliceReadyAt(long timeUs);

    /** 把timeUs时的帧填到buffer中, 没有时返回false. */
    boolean fillSliceFrame(byte[] buffer, long timeUs);

    boolean isSliceFinished();

    void resetSlice();

    void release();
}
