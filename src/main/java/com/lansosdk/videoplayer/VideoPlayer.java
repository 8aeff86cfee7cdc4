package com.lansosdk.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

/**
 * The engine's video player: plays a file into a Surface through Android's MediaPlayer and hands
 * itself to its OnLSOPlayerPreparedListener once prepared.
 */
public class VideoPlayer {

    private final MediaPlayer player = new MediaPlayer();
    private OnLSOPlayerPreparedListener preparedListener;

    /**
     * The context is not kept; this behaves as the no-argument constructor.
     */
    public VideoPlayer(Context ctx) {
        this();
    }

    public VideoPlayer() {
        // Set once here. setOnPreparedListener only swaps the target, so it may be called before
        // or after preparing starts.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(VideoPlayer.this);
                }
            }
        });
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setOnPreparedListener(OnLSOPlayerPreparedListener listener) {
        preparedListener = listener;
    }

    /** Prepares at once; a source that can't be read leaves the player unprepared. */
    public void prepare() {
        // Blocks until ready. A failure is only logged, so the caller gets no exception.
        try {
            player.prepare();
        } catch (IOException | IllegalStateException e) {
            android.util.Log.e("VideoPlayer", "prepare error", e);
        }
    }

    public void prepareAsync() {
        // Returns at once; the prepared listener reports when playback can start.
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(int ms) {
        player.seekTo(ms);
    }

    /** The play position in ms. */
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        // The MediaPlayer is final and never recreated, so this object can't be used after
        // release.
        player.release();
    }
}
