package com.lansosdk.aex.model.layer;

/**
 * One layer's transform at one frame of a template, worked out from the template's keyframes.
 * Positions are in composition pixels and name the layer's centre, scales and opacity are factors
 * (1 is 100 %), rotation is in degrees. translateX and translateY are the
 * centre's offset from the composition centre as a fraction of the composition size.
 */
public final class AeFrameData {
    /** Frame number from the start of the template. */
    public int frameIndex;
    /**
     * x and y repeat centerX and centerY, and scale repeats scaleX.
     */
    public float x;
    public float y;
    public float centerX;
    public float centerY;
    public float scale = 1.0f;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float rotation;
    public float opacity = 1.0f;
    /**
     * For example, a centre at x 960 in a 1280-wide composition gives translateX 0.25.
     */
    public float translateX;
    public float translateY;
    public boolean visible;
}
