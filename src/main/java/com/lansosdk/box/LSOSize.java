/*
 * Mutable width and height as floats; nothing checks sign or range.
 */
package com.lansosdk.box;

/**
 * A size, in pixels.
 */
public class LSOSize {
    public float width;
    public float height;

    public LSOSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
