package com.lansosdk.aex.model;

import com.lansosdk.aex.Asset;

/**
 * A picture the template names for its image layers: size in pixels and the file's path.
 */
public final class ImageAsset extends Asset {
    /**
     * Width and height are the template's numbers, not read from the file.
     */
    public final int width;
    public final int height;
    public final String path;

    public ImageAsset(int width, int height, String path) {
        this.width = width;
        this.height = height;
        this.path = path;
    }
}
