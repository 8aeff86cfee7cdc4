/*
 * Wraps an Android MediaPlayer as a VideoPlayer: source, surface, prepare, playback, seek and
 * volume calls pass straight through. The prepared callback forwards this wrapper to whichever
 * listener was set last. MediaPlayer's own state rules still apply; for example, start must follow
 * a completed prepare.
 */
package com.lansosdk.box;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import com.lansosdk.videoplayer.OnLSOPlayerPreparedListener;
import com.lansosdk.videoplayer.VideoPlayer;

import java.io.IOException;

/**
 * 播放视频到一个surface(系统的MediaPlayer), 准备好后通知监听.
 */
public class LsoPlayer extends VideoPlayer {

    private final MediaPlayer player = new MediaPlayer();
    private OnLSOPlayerPreparedListener preparedListener;
    private int textureId;

    public LsoPlayer(Context context) {
        // The lambda captures this, so the listener receives the wrapper rather than the
        // MediaPlayer.
        player.setOnPreparedListener(mp -> {
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
        });
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void detachSurface() {
        // Passing null detaches the current surface from the MediaPlayer.
        player.setSurface(null);
    }

    /** 画面所在的纹理. */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Both setters assign the same field, so the later call replaces the earlier listener.
     */
    public void setOnPreparedListener(LsoPlayerPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setPreparedListener(PlayerPreparedListener2 listener) {
        this.preparedListener = listener;
    }

    /** 准备好后通知监听(同步). */
    public void prepare() {
        try {
            player.prepare();
        } catch (IOException | IllegalStateException e) {
            // A failed prepare is only logged; the exception does not reach the caller.
            LSOLog.e("LsoPlayer prepare error.", e);
        }
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        // Pauses only while playing; otherwise the call does nothing.
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /** 毫秒. */
    public void seekTo(int ms) {
        player.seekTo(ms);
    }

    /** 当前播放位置, 毫秒. */
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /** 当前播放位置, 纳秒. */
    public long getLatestTimestampNs() {
        // Milliseconds times 1,000,000 gives nanoseconds; e.g. 1500 ms becomes 1,500,000,000 ns,
        // still at millisecond precision.
        return player.getCurrentPosition() * 1000000L;
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    /** 左右声道的音量; 0时不出声. */
    public void setScale(float left, float right) {
        setVolume(left, right);
    }

    public void setScale(int left, int right) {
        // Int volumes widen to float; within MediaPlayer's 0..1 range, only 0 and 1 are whole
        // values.
        setVolume(left, right);
    }
}
