package com.lansosdk.box.render;

/**
 * What a TextureDrawer covers: DEFAULT is the whole viewport.
 */
public enum DrawShape {
    /**
     * This shape is the full quad from -1 to 1.
     */
    DEFAULT
}
