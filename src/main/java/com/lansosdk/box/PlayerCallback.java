package com.lansosdk.box;

/**
 * Told when the player's first frame is ready.
 */
public interface PlayerCallback {
    void requestFrame();
}
