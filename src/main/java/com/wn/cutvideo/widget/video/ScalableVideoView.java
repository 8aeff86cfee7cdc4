/*
 * setDataSource makes the player once, or resets it for a new file. setLooping, prepare and start
 * need that player, so setDataSource comes first. The surface is attached in setDataSource if the
 * texture already exists, otherwise in onSurfaceTextureAvailable. Both a new video size and a
 * resized texture recompute the scaling transform. mPrepared tracks whether stop may act.
 */
package com.wn.cutvideo.widget.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video file on a TextureView, scaled to fit the view around its pivot point (centre).
 * With auto recycle on, the player is released when the view leaves the window.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private MediaPlayer mMediaPlayer;
    /**
     * Set by prepare and cleared by reset, stop and release; stop only acts while it is true.
     */
    private boolean mPrepared;
    private boolean mRecycleAutoEnable = true;
    private PivotPoint mPivotPoint = PivotPoint.CENTER;

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setDataSource(String path) throws IOException {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            // The texture may not exist yet; if so, onSurfaceTextureAvailable attaches it later.
            if (isAvailable()) {
                mMediaPlayer.setSurface(new Surface(getSurfaceTexture()));
            }
        } else {
            // reset returns the player to idle so a new source can be set; it is no longer
            // prepared.
            mMediaPlayer.reset();
            mPrepared = false;
        }
        mMediaPlayer.setDataSource(path);
    }

    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    public void setRecycleAutoEnable(boolean recycleAutoEnable) {
        mRecycleAutoEnable = recycleAutoEnable;
    }

    public void prepare() throws IOException {
        mMediaPlayer.prepare();
        mPrepared = true;
    }

    public void start() {
        mMediaPlayer.start();
    }

    /**
     * Stops a prepared player; prepare() makes it ready again.
     */
    public void stop() {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.stop();
            mPrepared = false;
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (width == 0 || height == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The TextureView stretches the frame to the view; shrink one side back to the video's
        // aspect ratio, keeping the pivot point in place.
        float fit = Math.min((float) getWidth() / width, (float) getHeight() / height);
        // Example: a 1080×1920 view and a 1920×1080 video give fit 0.5625, sx 1.0 and sy about
        // 0.316, so only the height shrinks.
        float sx = width * fit / getWidth();
        float sy = height * fit / getHeight();
        // The pivot's ordinal is read as a 3×3 grid: ordinal/3 is the column and ordinal%3 the
        // row, each 0, 1 or 2.
        int column = mPivotPoint.ordinal() / 3;
        int row = mPivotPoint.ordinal() % 3;
        Matrix matrix = new Matrix();
        // Column or row 0, 1 or 2 puts the scale origin at the start, middle or end of that side.
        matrix.setScale(sx, sy, getWidth() * column / 2f, getHeight() * row / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (mMediaPlayer != null) {
            // Before the video size is known the player reports 0, and the guard in
            // onVideoSizeChanged returns.
            onVideoSizeChanged(mMediaPlayer, mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the SurfaceTexture be released with the view.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once released, the player is null, so setDataSource must run again before another play.
        if (mRecycleAutoEnable) {
            release();
        }
    }
}
