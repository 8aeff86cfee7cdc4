package com.lansosdk.box;

/**
 * Stand-in for the segmentation library's engine (libTenLineJni), which can't be had here. It holds
 * no licence and no model: it refuses every licence, so no native handle is made and every
 * segmentation is refused (-1, as TenLineSdk answers when segmentation is off).
 */
public final class SegmentEngine {

    public static long nativeHandle = 0;

    public SegmentEngine(SegmentConfig config) {
    }

    public int segment(int textureId, float[] mvp, int width, int height) {
        return -1;
    }

    public void release() {
    }
}
