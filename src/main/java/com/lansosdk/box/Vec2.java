package com.lansosdk.box;

/**
 * A pair of values, mostly a width (first) and a height (second).
 */
public class Vec2 {
    public float first;
    public float second;

    public Vec2(float first, float second) {
        this.first = first;
        this.second = second;
    }
}
