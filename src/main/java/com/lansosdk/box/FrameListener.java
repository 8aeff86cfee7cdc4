package com.lansosdk.box;

/**
 * Told of each frame's time, or of progress 100 when there is nothing to decode.
 */
public interface FrameListener {
    boolean onFrame(int time);
}
