package com.lansosdk.box;

/**
 * Told when a camera frame is available for the given layer.
 */
public interface FrameFilter {
    /**
     * timeUs is the time of the frame that arrived, in microseconds.
     */
    void onLayerUpdate(Layer layer, long timeUs);
}
