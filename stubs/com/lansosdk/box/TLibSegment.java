package com.lansosdk.box;

/**
 * Stand-in for the segmentation library (libTenLineJni), which can't be had here. It holds no
 * licence and no model, so it segments nothing: every call is refused.
 */
public final class TLibSegment {

    private TLibSegment() {
    }

    public static String getSDKVersion() {
        return "stand-in";
    }

    /** No mask: the licence is refused. */
    public static int[] segment(float[] data, int[] indexLut) {
        return null;
    }
}
