/*
 * Playback state of a player: paused or playing.
 */
package com.lansosdk.box;

public enum PlayState {
    PAUSE,
    PLAYING;
}
