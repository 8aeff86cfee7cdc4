package com.lansosdk.box;

/**
 * A point, in pixels.
 */
public class LSOPoint {
    /**
     * Public mutable fields: an instance can change after it is passed on.
     */
    public float x;
    public float y;

    public LSOPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
