package com.lansosdk.box;

/**
 * Processes a layer's texture on the GPU thread; returns the texture to draw.
 */
public interface OnLayerTextureOutListener {
    int textureProcessOnGPU(int textureId, int width, int height);

    void onReleaseOnGPU();
}
