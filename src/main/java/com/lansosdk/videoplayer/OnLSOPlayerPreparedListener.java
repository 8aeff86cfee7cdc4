package com.lansosdk.videoplayer;

/**
 * Called once a player has prepared its source and can start.
 */
public interface OnLSOPlayerPreparedListener {
    /**
     * Receives the wrapping VideoPlayer, not the MediaPlayer under it.
     */
    void onPrepared(VideoPlayer player);
}
