/*
 * Wraps a frame layout around a live preview render object sized to the screen's aspect ratio, and
 * sends camera, matting, beauty, filter and layer calls on to it. onCreateFullScreen works out the
 * composition size from the display metrics, builds the runnable once and asks the base layout for
 * its surface. When the surface arrives, onSurfaceReady gives it to a running runnable and
 * unpauses it, or stores it as the display surface before start. Every forwarding method checks
 * the runnable for null, so calls before creation or after onDestroy do nothing. While touch is
 * enabled, swipes are sorted into horizontal or vertical and passed to a slide listener.
 */
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.box.ILayerInterface;
import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOCamLayer;
import com.lansosdk.box.LSOCameraLiveRunnable;
import com.lansosdk.box.LSOFrameLayout;
import com.lansosdk.box.LSOLog;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.box.OnResumeListener;
import com.lansosdk.box.OnSetCompletedListener;

/**
 * The live green-screen preview: the camera full screen over a background picture or video, with
 * a foreground, beauty and filters. It creates and drives an LSOCameraLiveRunnable.
 */
public class LSOCameraLive extends LSOFrameLayout {

    /** Told of a swipe over the preview while touch is enabled. */
    public interface OnSlideListener {
        /**
         * isLeft is true when the finger ended left of where it went down.
         */
        void onHorizontalSlide(boolean isLeft);

        /**
         * isUp is true when the finger ended above where it went down, since view y grows
         * downward.
         */
        void onVerticalSlide(boolean isUp);
    }

    /**
     * Null before onCreateFullScreen and after onDestroy.
     */
    private LSOCameraLiveRunnable runnable;
    /**
     * Composition size set by onCreateFullScreen and used again by onSurfaceReady on resume; 0
     * until then.
     */
    private int compWidth;
    private int compHeight;
    /**
     * False by default, so touches are ignored until setTouchEnable(true).
     */
    private boolean touchEnable;
    private OnSlideListener slideListener;
    private float downX;
    private float downY;

    public LSOCameraLive(Context context) {
        super(context);
    }

    public LSOCameraLive(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Creates the preview at the screen's aspect ratio, its shorter side 720 pixels. */
    public void onCreateFullScreen(OnCreateListener listener) {
        // Scales so the shorter screen side becomes 720, using integer division, then rounds each
        // side down to even. For example, a 1080x2340 screen gives 720 x 1560.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        compWidth = even(dm.widthPixels * 720 / shortSide);
        compHeight = even(dm.heightPixels * 720 / shortSide);
        // An existing runnable is kept, built at the size from the first call, though compWidth
        // and compHeight are still worked out again.
        if (runnable == null) {
            runnable = new LSOCameraLiveRunnable(getContext(), compWidth, compHeight);
        }
        createAsync(listener);
    }

    /**
     * Rounds down to even by dropping the remainder of 2: 1561 becomes 1560, and 1560 stays as it
     * is.
     */
    private static int even(int v) {
        return v - (v % 2);
    }

    @Override
    protected boolean onSurfaceReady(SurfaceTexture surface, int width, int height) {
        // A surface that arrives before creation or after onDestroy is refused with false.
        if (runnable == null) {
            return false;
        }
        // A running runnable means a resume: it gets the new surface and is unpaused. Otherwise
        // the surface is stored for start.
        if (runnable.isRunning()) {
            runnable.setSurface(compWidth, compHeight, surface, width, height);
            runnable.onActivityPaused(false);
        } else {
            runnable.setDisplaySurface(surface, width, height);
        }
        return true;
    }

    /** Opens the camera and starts the preview; false when it can't. */
    public boolean start() {
        return runnable != null && runnable.start();
    }

    public boolean isRunning() {
        return runnable != null && runnable.isRunning();
    }

    public void setFrontCamera(boolean front) {
        if (runnable != null) {
            runnable.setFrontCamera(front);
        }
    }

    public void changeCamera() {
        if (runnable != null) {
            runnable.changeCamera();
        }
    }

    public void setGreenMatting() {
        if (runnable != null) {
            runnable.setGreenMatting();
        }
    }

    public void cancelGreenMatting() {
        if (runnable != null) {
            runnable.cancelGreenMatting();
        }
    }

    public boolean isGreenMatting() {
        return runnable != null && runnable.isGreenMatting();
    }

    public void setBeautyLevel(float level) {
        if (runnable != null) {
            runnable.setBeautyLevel(level);
        }
    }

    public void setFilter(LanSongFilter filter) {
        if (runnable != null) {
            runnable.setFilter(filter);
        }
    }

    public LSOCamLayer getCameraLayer() {
        return runnable == null ? null : runnable.getCameraLayer();
    }

    public LSOCamLayer getBackGroundLayer() {
        return runnable == null ? null : runnable.getBackGroundLayer();
    }

    /** The player of the background video, null without one. */
    public MediaPlayer getMediaPlayer() {
        return runnable == null ? null : runnable.getMediaPlayer();
    }

    public void setBackGroundBitmapPath(String path) {
        if (runnable != null) {
            runnable.setBackGroundBitmapPath(path);
        }
    }

    public void setBackGroundVideoPath(String path, float volume, OnSetCompletedListener listener) {
        if (runnable != null) {
            // Without a runnable the listener still gets an answer, onSuccess(false), so a caller
            // waiting on it is not left waiting.
            runnable.setBackGroundVideoPath(path, volume, listener);
        } else if (listener != null) {
            listener.onSuccess(false);
        }
    }

    public void removeBackGroundLayer() {
        if (runnable != null) {
            runnable.removeBackGroundLayer();
        }
    }

    public void setForeGroundBitmap(String path) {
        if (runnable != null) {
            try {
                // Building the LSOAsset can throw; the error is logged with the path and the
                // runnable is not called.
                runnable.setForeGroundBitmap(new LSOAsset(path));
            } catch (Exception e) {
                LSOLog.e("setForeGroundBitmap error. path is " + path, e);
            }
        }
    }

    public void setForeGroundVideoPath(String videoPath, String maskPath) {
        if (runnable != null) {
            runnable.setForeGroundVideoPath(videoPath, maskPath);
        }
    }

    public void removeForeGroundLayer() {
        if (runnable != null) {
            runnable.removeForeGroundLayer();
        }
    }

    /** The layer drawn at a point of the view, for the touch view. */
    public ILayerInterface getTouchPointLayer(float x, float y) {
        return runnable == null ? null : runnable.getTouchPointLayer(x, y);
    }

    /** With false only the camera layer answers touches, with true every layer. */
    public void setAllLayerTouchEnable(boolean enable) {
        if (runnable != null) {
            runnable.setAllLayerTouchEnable(enable);
        }
    }

    /** While enabled, swipes over the preview go to the slide listener. */
    public void setTouchEnable(boolean enable) {
        touchEnable = enable;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    @Override
    protected boolean onTextureViewTouchEvent(MotionEvent event) {
        // With touch disabled, every event returns false, so nothing is consumed and no down point
        // is recorded.
        if (!touchEnable) {
            return false;
        }
        // DOWN only records the start point; it is consumed by the final return so the UP arrives.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && slideListener != null) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            // The minimum swipe length is four times the system touch slop, so short drags are not
            // reported.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
            // The axis with the larger movement wins. With a slop of 24 the threshold is 96: dx =
            // -150, dy = 40 reports onHorizontalSlide(true), and dx = 50, dy = -120 reports
            // onVerticalSlide(true). Movement under 96 on both axes reports nothing.
            if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > slop) {
                slideListener.onHorizontalSlide(dx < 0);
            } else if (Math.abs(dy) > slop) {
                slideListener.onVerticalSlide(dy < 0);
            }
        }
        // Every event is consumed while touch is enabled, including moves and an UP with no
        // listener.
        return true;
    }

    public void setOnBridaTixSDKErrorListener(OnBridaTixSDKErrorListener listener) {
        // Listener is not stored, so it must be set after onCreateFullScreen.
        if (runnable != null) {
            runnable.setOnBridaTixSDKErrorListener(listener);
        }
    }

    public void onResumeAsync(OnResumeListener listener) {
        resumeAsync(listener);
    }

    public void onPause() {
        // Pauses but keeps the runnable; onSurfaceReady unpauses it when the surface returns.
        if (runnable != null) {
            runnable.onActivityPaused(true);
        }
    }

    public void onDestroy() {
        if (runnable != null) {
            // Release, then null: later calls are no-ops and onCreateFullScreen builds a fresh
            // runnable.
            runnable.release();
            runnable = null;
        }
    }
}
