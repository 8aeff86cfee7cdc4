package com.lansosdk.box;

/**
 * A rectangle: top-left corner and size, in pixels.
 */
public class LSORect {
    /**
     * x, y is the top-left corner; Layer and LayerRender positions are centres.
     */
    public float x;
    public float y;
    public float width;
    public float height;

    public LSORect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
