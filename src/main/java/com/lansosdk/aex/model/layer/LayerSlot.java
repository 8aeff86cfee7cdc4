package com.lansosdk.aex.model.layer;

import com.lansosdk.VLog.VideoBody;

/**
 * A place in a VLog template that an asset fills: the body that shows the asset's media.
 */
public final class LayerSlot {
    public final VideoBody body;

    public LayerSlot(VideoBody body) {
        // The same body also sits in the template's bodies list and in its asset.
        this.body = body;
    }
}
