package com.lansosdk.box;

/**
 * How a frame is scaled to its target: FIT fits inside it, FILL covers it, both keeping the ratio.
 */
public class ScaleType {
    public static final int FIT = 0;
    public static final int FILL = 1;
}
