/*
 * Once the player is prepared, applies the parent's scale on both axes, replacing the zero scale
 * set in bindTexture, and starts playback.
 */
package com.lansosdk.box;

import com.lansosdk.videoplayer.OnLSOPlayerPreparedListener;
import com.lansosdk.videoplayer.VideoPlayer;

final class PlayerPreparedListener2 implements OnLSOPlayerPreparedListener {

    private SurfaceTextureSource parent;

    PlayerPreparedListener2(SurfaceTextureSource p){
        parent =p;
    }

    @Override
    public final void onPrepared(VideoPlayer mediaPlayer) {
        parent.player.setScale(parent.scale,parent.scale);
        parent.player.start();
    }
}
