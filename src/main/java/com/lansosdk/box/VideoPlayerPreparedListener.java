/*
 * When the owner's MediaPlayer finishes its asynchronous prepare, this turns on looping, applies
 * the owner's current volume to both channels and starts playback.
 */
package com.lansosdk.box;

import android.media.MediaPlayer;

final class VideoPlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    private VideoPlayerObject player;

    VideoPlayerPreparedListener(VideoPlayerObject owner) {
        this.player = owner;
    }

    //当准备好就循环和设置声音,开始.
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.player.mediaPlayer.setLooping(true);
        this.player.mediaPlayer.setVolume(player.volume, this.player.volume);
        this.player.mediaPlayer.start();
    }
}
