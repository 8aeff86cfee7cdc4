package com.lansosdk.box;

/**
 * Called before each frame is rendered.
 */
public interface OnBridaTixSDKBeforeRenderFrameListener {
    /**
     * timeUs is the frame's time, in microseconds, before drawing.
     */
    void onBeforeRenderFrame(long timeUs);
}
