/*
 * Wraps one LSOAeCompositionAsset and forwards slice queries, frame filling, finish checks and
 * resets to it. Once release() has dropped the asset, each call returns false, does nothing, or
 * reports the fallback size.
 */
package com.lansosdk.box;

/**
 * AeSlice 持有者.
 */
public final class AeCompositionHolder extends LSOObject {
    private LSOAeCompositionAsset asset = null;

    public AeCompositionHolder(LSOAeCompositionAsset _asset) {
        asset = _asset;
    }

    public final int getWidth() {
        // With no asset the reported size falls back to 544 wide by 960 high (see getHeight).
        return (asset != null) ? asset.getSliceWidth() : 544;
    }

    public final synchronized boolean isReadyAt(long result) {
        return asset != null && asset.isSliceReadyAt(result);
    }

    public final synchronized boolean fillFrameAt(byte[] frameBuffer, long time) {
        return (asset != null) && asset.fillSliceFrame(frameBuffer, time);
    }

    public final int getHeight() {
        return (asset != null) ? asset.getSliceHeight() : 960;
    }

    public final boolean isFinished() {
        return asset != null && asset.isSliceFinished();
    }

    public final void resetAsset() {
        if (asset != null) {
            asset.resetSlice();
        }
    }


    @Override
    public final void release() {
        // The asset is nulled after release, so a second call does nothing.
        if (asset != null) {
            asset.release();
            asset = null;
        }
    }
}
