/*
 * Wraps a frame layout around a camera render object and sends every camera, layer, recording and
 * picture call on to it. Creation takes two steps. First, onCreateAsync builds the runnable at the
 * fixed 720x1280 size and asks the base layout to create its surface. Then onSurfaceReady either
 * gives the surface to a runnable that is already running and unpauses it, or stores it as the
 * display surface for start to use. Each forwarding method checks the runnable for null, so calls
 * made before onCreateAsync or after onDestroy do nothing, and queries return false, 0 or null.
 * Taps on the texture view become focus requests.
 */
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOCamLayer;
import com.lansosdk.box.LSOCamRelativeLayout;
import com.lansosdk.box.LSOCameraRunnable;
import com.lansosdk.box.LSOFrameLayout;
import com.lansosdk.box.LSOLog;
import com.lansosdk.box.LSORecordFile;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.box.OnRecordCompletedListener;
import com.lansosdk.box.OnRecordProgressListener;
import com.lansosdk.box.OnResumeListener;
import com.lansosdk.box.OnTakePictureListener;

import java.util.List;
import java.util.Locale;

/**
 * The shoot screen's camera view: preview with background, foreground and audio layers, green
 * matting, beauty and filters, segment recording and pictures. It creates and drives an
 * LSOCameraRunnable.
 */
public class LSOCamera extends LSOFrameLayout {

    /** Told where the user tapped to focus, in view pixels. */
    public interface OnFocusEventListener {
        /**
         * x and y are the ACTION_UP point cut to int, the same point given to the runnable's
         * doFocus.
         */
        void onFocus(int x, int y);
    }

    /** The recording size: portrait 720p. */
    static final int COMP_WIDTH = 720;
    static final int COMP_HEIGHT = 1280;

    /**
     * Null until onCreateAsync and again after onDestroy; every public method tests it first, so
     * calls outside that span are no-ops.
     */
    private LSOCameraRunnable runnable;
    private OnFocusEventListener focusListener;
    /**
     * Where the last ACTION_DOWN landed, kept so ACTION_UP can tell a tap from a drag.
     */
    private float downX;
    private float downY;

    public LSOCamera(Context context) {
        super(context);
    }

    public LSOCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreateAsync(OnCreateListener listener) {
        // An existing runnable is reused, so a second onCreateAsync keeps it and only sets the
        // size and surface creation again.
        if (runnable == null) {
            runnable = new LSOCameraRunnable(getContext(), COMP_WIDTH, COMP_HEIGHT);
        }
        // The same constants go to the runnable's constructor, to setCompositionSize and to
        // setSurface on resume, so all three stay equal.
        setCompositionSize(COMP_WIDTH, COMP_HEIGHT);
        createAsync(listener);
    }

    @Override
    protected boolean onSurfaceReady(SurfaceTexture surface, int width, int height) {
        // A surface that arrives before onCreateAsync or after onDestroy is refused with false.
        if (runnable == null) {
            return false;
        }
        // A running runnable means the surface is coming back after onPause: it gets the new
        // surface with the composition size and is unpaused. Otherwise the surface is only stored
        // for start.
        if (runnable.isRunning()) {
            runnable.setSurface(COMP_WIDTH, COMP_HEIGHT, surface, width, height);
            runnable.onActivityPaused(false);
        } else {
            runnable.setDisplaySurface(surface, width, height);
        }
        return true;
    }

    /** Opens the camera and starts the preview; false when it can't. */
    public boolean start() {
        // Short-circuits to false when onCreateAsync was never called.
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

    public void changeFlash() {
        if (runnable != null) {
            runnable.changeFlash();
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

    public void setRelativeLayout(LSOCamRelativeLayout layout, boolean isBound) {
        if (runnable != null) {
            runnable.setRelativeLayout(layout, isBound);
        }
    }

    /**
     * Decides by file extension alone, with case folded under Locale.US so the device locale's
     * case rules can't change the match; null becomes an empty string, which is not a picture. For
     * example, "Clip.JPG" gives true and "clip.mp4" gives false.
     */
    static boolean isPicture(String path) {
        String p = path == null ? "" : path.toLowerCase(Locale.US);
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".webp") || p.endsWith(".bmp");
    }

    /** A picture or a video as the background, by the file's kind. */
    public void setBackGroundPath(String path) {
        // A null path or one with an unknown extension is treated as a video.
        if (isPicture(path)) {
            setBackGroundBitmapPath(path);
        } else {
            setBackGroundVideoPath(path);
        }
    }

    public void setBackGroundBitmapPath(String path) {
        if (runnable != null) {
            runnable.setBackGroundBitmapPath(path);
        }
    }

    /** The video plays behind the camera with its sound at full volume. */
    public void setBackGroundVideoPath(String path) {
        if (runnable != null) {
            runnable.setBackGroundVideoPath(path, 1.0f);
        }
    }

    public LSOCamLayer getBackGroundLayer() {
        return runnable == null ? null : runnable.getBackGroundLayer();
    }

    public void removeBackGroundLayer() {
        if (runnable != null) {
            runnable.removeBackGroundLayer();
        }
    }

    public void setForeGroundBitmap(String path) {
        if (runnable != null) {
            // Building the LSOAsset can throw; the error is logged with the path and swallowed,
            // and the runnable is then not called.
            try {
                runnable.setForeGroundBitmap(new LSOAsset(path));
            } catch (Exception e) {
                LSOLog.e("setForeGroundBitmap error. path is " + path, e);
            }
        }
    }

    /** A video with its alpha mask video over the camera. */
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

    /** Music recorded into the video, in place of any chosen before; looping repeats it over long recordings. */
    public void setAudioLayer(String path, boolean looping) {
        if (runnable != null) {
            // The order matters: the old track is removed before the new one is added.
            runnable.removeAudio();
            runnable.addAudio(path, looping);
        }
    }

    /** The longest the recording may get, all segments together. */
    public void setRecordDuration(long durationUs) {
        if (runnable != null) {
            // The time is in microseconds, so 15 seconds is 15_000_000.
            runnable.setRecordDurationUs(durationUs);
        }
    }

    public void startRecord() {
        if (runnable != null) {
            runnable.startRecord();
        }
    }

    public void pauseRecord() {
        if (runnable != null) {
            runnable.pauseRecord();
        }
    }

    /** Ends the recording: the segments are joined and the completed listener gets the file. */
    public void stopRecordAsync() {
        if (runnable != null) {
            runnable.stopRecordAsync();
        }
    }

    public void deleteLastRecord() {
        if (runnable != null) {
            runnable.deleteLastRecord();
        }
    }

    public boolean isRecording() {
        return runnable != null && runnable.isRecording();
    }

    public long getRecordDurationUs() {
        // Returns 0 without a runnable, the same value as when nothing has been recorded.
        return runnable == null ? 0 : runnable.getRecordDurationUs();
    }

    public List<LSORecordFile> getRecordFiles() {
        // Returns null, not an empty list, when there is no runnable, so callers must check.
        return runnable == null ? null : runnable.getRecordFiles();
    }

    public void takePictureAsync(OnTakePictureListener listener) {
        if (runnable != null) {
            runnable.takePictureAsync(listener);
        }
    }

    public void setCameraFocusListener(OnFocusEventListener listener) {
        focusListener = listener;
    }

    /** A tap focuses the camera there. */
    @Override
    protected boolean onTextureViewTouchEvent(MotionEvent event) {
        // DOWN is consumed so the view goes on to receive the matching UP.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && runnable != null) {
            // A tap is an UP within the system touch slop of the DOWN on both axes. With a slop of
            // 24 px and a down at (100, 200), an up at (110, 215) focuses there, while an up at
            // (100, 230) is a drag and is ignored.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                // The runnable focuses first, then the listener is told the same point.
                runnable.doFocus((int) event.getX(), (int) event.getY());
                if (focusListener != null) {
                    focusListener.onFocus((int) event.getX(), (int) event.getY());
                }
            }
            return true;
        }
        // Moves and other actions are not consumed, and neither is UP when there is no runnable,
        // because that branch needs one.
        return false;
    }

    public void setOnBridaTixSDKErrorListener(OnBridaTixSDKErrorListener listener) {
        // Listener setters reach only an existing runnable and are not stored, so they must be
        // called after onCreateAsync; a listener set earlier is lost.
        if (runnable != null) {
            runnable.setOnBridaTixSDKErrorListener(listener);
        }
    }

    public void setOnRecordCompletedListener(OnRecordCompletedListener listener) {
        if (runnable != null) {
            runnable.setOnRecordCompletedListener(listener);
        }
    }

    public void setOnRecordProgressListener(OnRecordProgressListener listener) {
        if (runnable != null) {
            runnable.setOnRecordProgressListener(listener);
        }
    }

    public void onResumeAsync(OnResumeListener listener) {
        // The runnable is unpaused only in onSurfaceReady, when a surface reaches a running
        // runnable.
        resumeAsync(listener);
    }

    public void onPause() {
        if (runnable != null) {
            // Pauses but keeps the runnable, unlike onDestroy.
            runnable.onActivityPaused(true);
        }
    }

    public void onDestroy() {
        if (runnable != null) {
            // Release, then null: later calls become no-ops and a new onCreateAsync builds a fresh
            // runnable.
            runnable.release();
            runnable = null;
        }
    }
}
