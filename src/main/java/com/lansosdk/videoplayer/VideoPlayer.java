package com.lansosdk.videoplayer;

/**
 * The engine's video player type: the one an OnLSOPlayerPreparedListener is handed once it can
 * start. box.LsoPlayer is the player that plays.
 */
public class VideoPlayer {
}
