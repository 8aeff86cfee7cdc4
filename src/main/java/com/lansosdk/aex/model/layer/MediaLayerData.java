package com.lansosdk.aex.model.layer;

import com.lansosdk.aex.layer.AeLayer;

/**
 * A template layer the renderer draws, handed to a MediaLayer.
 */
public final class MediaLayerData {
    public final AeLayer source;

    public MediaLayerData(AeLayer source) {
        // This is the same object the template's images and texts refer to.
        this.source = source;
    }
}
