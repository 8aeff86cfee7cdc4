package com.lansosdk.box;

/**
 * Base of the layer animations that change a drawing-pad layer's transform over
 * [startTimeUs, startTimeUs + durationUs] of the pad's time.
 */
public abstract class LSOAnimationOld {
    protected long startTimeUs = 0;
    protected long durationUs = 0;

    /** True while timeUs lies in the animation's time. */
    protected final boolean isActive(long timeUs) {
        // Both ends count: at startTimeUs + durationUs it is still active. With durationUs 0, only
        // startTimeUs itself is.
        return timeUs >= startTimeUs && timeUs <= startTimeUs + durationUs;
    }

    /** The pad's size (and the extra width on its left and right) changed. */
    protected abstract void onSizeChanged(int width, int height, int extLeft, int extRight);

    /** Applies the animation to the layer at presentTimeUs; returns the texture to draw. */
    public abstract int draw(int inputTexId, Layer layer, long presentTimeUs);

    protected abstract void onReset();
}
