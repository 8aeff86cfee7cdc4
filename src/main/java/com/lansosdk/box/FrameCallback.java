package com.lansosdk.box;

import android.graphics.Bitmap;

/**
 * Receives decoded frames, then the end of the stream.
 */
public interface FrameCallback {
    /**
     * timeUs is the frame's time in microseconds.
     */
    void onFrame(Bitmap bitmap, long timeUs);

    void onEnd();
}
