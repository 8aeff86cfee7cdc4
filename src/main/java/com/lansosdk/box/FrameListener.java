package com.lansosdk.box;

/**
 * Called for each frame with its time (or a progress); true stops the caller.
 */
public interface FrameListener {
    boolean onFrame(int time);
}
