package com.lansosdk.box;

/**
 * The engine's limits.
 */
public class LSOMaxValue {

    /** Effects one layer may hold. */
    public static int maxLayerEffectCount() {
        return 10;
    }

    /** Pixels of a video effect: 720P. */
    public static int maxVideoEffect720P() {
        // 921,600 pixels, the area of 1280x720 in either orientation.
        return 1280 * 720;
    }

    /** Duration of a video effect, in microseconds: 15 s. */
    public static long maxVideoEffectDuration() {
        // 15,000,000 us.
        return 15 * 1000 * 1000L;
    }
}
