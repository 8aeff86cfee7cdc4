package com.lansosdk.box;

/**
 * How a layer's drawing pad is refreshed.
 */
public enum DrawPadUpdateMode {
    /**
     * This is the only mode there is, so every layer uses it.
     */
    AUTO_FLUSH
}
