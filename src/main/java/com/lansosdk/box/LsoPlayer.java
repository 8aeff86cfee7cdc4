package com.lansosdk.box;

import android.content.Context;

import com.lansosdk.videoplayer.VideoPlayer;

/**
 * The engine's video player as the preview layers drive it: a VideoPlayer that also takes their
 * prepared listeners, a texture id, and the volume as a "scale" (0 keeps it silent until it plays).
 */
public class LsoPlayer extends VideoPlayer {

    private int textureId;

    public LsoPlayer(Context context) {
        super(context);
    }

    public void setPreparedListener(PlayerPreparedListener2 listener) {
        setOnPreparedListener(listener);
    }

    public void detachSurface() {
        setSurface(null);
    }

    /** 画面所在的纹理. */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /** 当前播放位置, 纳秒. */
    public long getLatestTimestampNs() {
        return getCurrentPosition() * 1000000L;
    }

    /** 左右声道的音量; 0时不出声. */
    public void setScale(float left, float right) {
        setVolume(left, right);
    }

    public void setScale(int left, int right) {
        setVolume(left, right);
    }
}
