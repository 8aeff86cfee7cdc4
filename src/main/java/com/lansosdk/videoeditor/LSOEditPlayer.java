/*
 * Wraps a frame layout around a segment player render object that previews a composition of joined
 * clips and layers, and exports it. Creation is split into steps. onCreateAsync records the assets
 * and composition size and asks the base layout for a surface. On the first surface,
 * onSurfaceReady builds the runnable, applies the listeners stored so far and sets it up;
 * prepareConcatAssets must then be called to load the stored assets. Listener setters keep each
 * listener in a field as well as forwarding it, so a listener set before the surface exists still
 * reaches the runnable. Concat edits are wrapped so a change in duration is reported once they
 * complete, and touches drag the layer under the finger.
 */
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lansosdk.box.ILayerInterface;
import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOAudioLayer;
import com.lansosdk.box.LSOExportType;
import com.lansosdk.box.LSOFrameLayout;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSOLog;
import com.lansosdk.box.LSORatioType;
import com.lansosdk.box.LSOSegmentPlayerRunnable;
import com.lansosdk.box.OnAddAssetProgressListener;
import com.lansosdk.box.OnBridaTixSDKBeforeRenderFrameListener;
import com.lansosdk.box.OnBridaTixSDKDurationChangedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKExportCompletedListener;
import com.lansosdk.box.OnBridaTixSDKExportProgressListener;
import com.lansosdk.box.OnBridaTixSDKLayerTouchEventListener;
import com.lansosdk.box.OnBridaTixSDKPlayProgressListener;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.box.OnResumeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's player view: a composition of concatenated clips with layers over them, previewed
 * into this view and exported to an MP4. It creates and drives an LSOSegmentPlayerRunnable.
 */
public class LSOEditPlayer extends LSOFrameLayout {

    /**
     * Built in onSurfaceReady, not in onCreateAsync; null until then and after onDestroy, and
     * every method checks it.
     */
    private LSOSegmentPlayerRunnable runnable;
    /**
     * The player's own copy of the list passed to onCreateAsync, loaded only when
     * prepareConcatAssets runs.
     */
    private List<LSOAsset> createAssets;
    private int compWidth;
    private int compHeight;
    /**
     * The even creation size, kept so a ratio change can restore it or take its longer side from
     * it.
     */
    private int originalWidth;
    private int originalHeight;
    /**
     * When true, the view consumes no touches.
     */
    private boolean disableTouchEvent;
    /**
     * The layer picked on ACTION_DOWN and moved by later moves; cleared on UP or CANCEL.
     */
    private LSOLayer touchLayer;
    /**
     * Last finger position, updated on each move so the layer moves by steps.
     */
    private float touchX;
    private float touchY;

    /**
     * Stored so that listeners set before the runnable exists are given to it by applyListeners.
     */
    private OnBridaTixSDKBeforeRenderFrameListener beforeRenderFrameListener;
    private OnBridaTixSDKPlayProgressListener playProgressListener;
    private OnBridaTixSDKDurationChangedListener durationChangedListener;
    private OnBridaTixSDKErrorListener errorListener;
    private OnBridaTixSDKExportCompletedListener exportCompletedListener;
    private OnBridaTixSDKExportProgressListener exportProgressListener;
    private OnBridaTixSDKLayerTouchEventListener layerTouchEventListener;

    public LSOEditPlayer(Context context) {
        super(context);
    }

    public LSOEditPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Creates the player at the first asset's size; prepareConcatAssets then loads the assets. */
    public void onCreateAsync(List<LSOAsset> assets, OnCreateListener listener) {
        // A null or empty list leaves the size at 0 x 0, which the next overload rejects with a
        // log.
        int w = 0;
        int h = 0;
        if (assets != null && assets.size() > 0) {
            w = assets.get(0).getWidth();
            h = assets.get(0).getHeight();
        }
        onCreateAsync(assets, w, h, listener);
    }

    public void onCreateAsync(List<LSOAsset> assets, int width, int height, OnCreateListener listener) {
        // Copying keeps later changes to the caller's list out of the concat load; null becomes an
        // empty list.
        createAssets = assets == null ? new ArrayList<LSOAsset>() : new ArrayList<LSOAsset>(assets);
        // Both sides are rounded down to even, so 1081 x 1921 becomes 1080 x 1920.
        compWidth = originalWidth = even(width);
        compHeight = originalHeight = even(height);
        // A zero or negative size logs and returns before createAsync, so the listener is never
        // called.
        if (compWidth <= 0 || compHeight <= 0) {
            LSOLog.e("LSOEditPlayer onCreateAsync error. size is " + width + " x " + height);
            return;
        }
        setCompositionSize(compWidth, compHeight);
        createAsync(listener);
    }

    /**
     * Changes the composition's aspect ratio, keeping its longer side (the first asset's size for
     * RATIO_NONE and RATIO_ORIGINAL), and calls the listener once the player uses it.
     */
    public void onCreateAsync(LSORatioType ratio, final OnCreateListener listener) {
        // The longer original side is kept and the other side is derived from the ratio, then made
        // even. From an original of 1080 x 1920 (base 1920), a 16:9 ratio gives 1920 x 1080, 9:16
        // gives 1080 x 1920, and 1:1 gives 1920 x 1920.
        int base = Math.max(originalWidth, originalHeight);
        // A null ratio, or one with a side that is not positive, restores the original size.
        if (ratio == null || ratio.width <= 0 || ratio.height <= 0) {
            compWidth = originalWidth;
            compHeight = originalHeight;
        } else if (ratio.width >= ratio.height) {
            compWidth = base;
            compHeight = even((int) (base * ratio.height / ratio.width));
        } else {
            compHeight = base;
            compWidth = even((int) (base * ratio.width / ratio.height));
        }
        setCompositionSize(compWidth, compHeight);
        // Only a runnable with a live surface is switched here; otherwise onSurfaceReady picks up
        // the new compWidth and compHeight later.
        if (runnable != null && isSurfaceAvailable()) {
            runnable.setInputSize(compWidth, compHeight);
            runnable.switchCompSurface(compWidth, compHeight, getSurfaceTexture(), getViewWidth(), getViewHeight());
        }
        // The listener goes to postToMain whenever it is not null, whether or not the switch above
        // happened.
        if (listener != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onCreate();
                }
            });
        }
    }

    private static int even(int v) {
        return v - (v % 2);
    }

    @Override
    protected boolean onSurfaceReady(SurfaceTexture surface, int width, int height) {
        // First surface: build the runnable, give it every stored listener, set the composition
        // and input size, then the surface; the result of setup is returned to the base layout.
        if (runnable == null) {
            runnable = new LSOSegmentPlayerRunnable(getContext());
            applyListeners();
            runnable.updateCompositionSize(compWidth, compHeight);
            runnable.setInputSize(compWidth, compHeight);
            runnable.setSurface(surface, width, height);
            return runnable.setup();
        }
        // Later surfaces, after a pause, switch the runnable to the new surface at the current
        // composition size and unpause it.
        runnable.switchCompSurface(compWidth, compHeight, surface, width, height);
        runnable.onActivityPaused(false);
        return true;
    }

    /**
     * Copies each of the seven stored listeners, null ones included, onto the runnable just built.
     */
    private void applyListeners() {
        runnable.setOnBridaTixBeforeRenderFrameListener(beforeRenderFrameListener);
        runnable.setOnPlayProgressListener(playProgressListener);
        runnable.setOnCompDurationChangedListener(durationChangedListener);
        runnable.setOnErrorListener(errorListener);
        runnable.setOnExportCompletedListener(exportCompletedListener);
        runnable.setOnExportProgressListener(exportProgressListener);
        runnable.setOnLayerTouchEventListener(layerTouchEventListener);
    }

    /** Tells the listener, then the duration listener when the concat list changed the duration. */
    private OnAddAssetProgressListener concatListener(final OnAddAssetProgressListener listener) {
        // The duration is read when the wrapper is built, before the async call starts, and
        // compared on completion. If it was 10_000_000 and is 13_000_000 at the end, 13_000_000 is
        // reported; an unchanged duration reports nothing.
        final long before = getDurationUs();
        return new OnAddAssetProgressListener() {
            @Override
            public void onAddAssetProgress(int index, int count, int percent) {
                if (listener != null) {
                    listener.onAddAssetProgress(index, count, percent);
                }
            }

            @Override
            public void onAddAssetCompleted(List<LSOLayer> layers, boolean success) {
                // The caller's completion callback runs first, then the duration check, whatever
                // the value of success.
                if (listener != null) {
                    listener.onAddAssetCompleted(layers, success);
                }
                if (durationChangedListener != null && getDurationUs() != before) {
                    durationChangedListener.onDurationChanged(getDurationUs());
                }
            }
        };
    }

    /** Loads the assets given at creation as the concat list. */
    public void prepareConcatAssets(OnAddAssetProgressListener listener) {
        if (runnable != null) {
            // Passes the stored list, so the assets from onCreateAsync are the ones loaded; does
            // nothing until the first surface has built the runnable.
            runnable.addConcatLayerListAsync(createAssets, concatListener(listener));
        }
    }

    public void insertConcatAssetWithTime(List<LSOAsset> assets, long timeUs, OnAddAssetProgressListener listener) {
        if (runnable != null) {
            runnable.insertConcatLayerListAsync(assets, timeUs, concatListener(listener));
        }
    }

    public void replaceConcatLayerAsync(LSOAsset asset, LSOLayer layer, OnAddAssetProgressListener listener) {
        if (runnable != null) {
            runnable.replaceConcatLayerAsync(asset, layer, concatListener(listener));
        }
    }

    public void addAssetAsync(LSOAsset asset, long timeUs, OnAddAssetProgressListener listener) {
        if (runnable != null) {
            // Plain adds are not wrapped, so this class does not call the duration listener for
            // them.
            runnable.addAssetAsync(asset, timeUs, listener);
        }
    }

    public void addVideoEffectAsync(LSOAsset asset, long timeUs, boolean playRange, OnAddAssetProgressListener listener) {
        if (runnable != null) {
            runnable.addVideoEffectAsync(asset, timeUs, playRange, listener);
        }
    }

    public LSOLayer addBitmapLayer(Bitmap bitmap, long timeUs) {
        // Wrapping the bitmap in LSOAsset can throw; the error is logged and null returned, as
        // with no runnable.
        try {
            return runnable == null ? null : runnable.addBitmapLayer(new LSOAsset(bitmap), timeUs);
        } catch (Exception e) {
            LSOLog.e("addBitmapLayer error.", e);
            return null;
        }
    }

    public LSOLayer addBitmapLayer(String path, long timeUs) {
        try {
            return runnable == null ? null : runnable.addBitmapLayer(new LSOAsset(path), timeUs);
        } catch (Exception e) {
            LSOLog.e("addBitmapLayer error. path is " + path, e);
            return null;
        }
    }

    public LSOLayer addGifLayer(LSOAsset asset, long timeUs) {
        return runnable == null ? null : runnable.addGifLayer(asset, timeUs);
    }

    public LSOAudioLayer addAudioLayer(String path, long timeUs) {
        return runnable == null ? null : runnable.addAudioLayer(path, timeUs);
    }

    public void removeLayerAsync(LSOLayer layer) {
        if (runnable != null) {
            runnable.removeLayerAsync(layer);
        }
    }

    public void removeAudioLayerAsync(LSOAudioLayer layer) {
        if (runnable != null) {
            runnable.removeAudioLayerAsync(layer);
        }
    }

    /** Shows the composition; with pauseAfter it stops on the first frame. */
    public void startPreview(boolean pauseAfter) {
        if (runnable != null) {
            runnable.startPreview(pauseAfter);
        }
    }

    /** Plays on from the current time. */
    public void start() {
        startPreview(false);
    }

    public void pause() {
        if (runnable != null) {
            runnable.pause();
        }
    }

    public boolean isPlaying() {
        return runnable != null && runnable.isPlaying();
    }

    public void seekToTimeUs(long timeUs) {
        if (runnable != null) {
            runnable.seekToTimeUs(timeUs);
        }
    }

    public long getCurrentTimeUs() {
        // Returns 0 without a runnable.
        return runnable == null ? 0 : runnable.getCurrentTimeUs();
    }

    public long getDurationUs() {
        return runnable == null ? 0 : runnable.getDurationUs();
    }

    /**
     * The current composition size after any ratio change, not the original size.
     */
    public int getCompWidth() {
        return compWidth;
    }

    public int getCompHeight() {
        return compHeight;
    }

    public void startExport(LSOExportType type) {
        if (runnable != null) {
            runnable.startExport(type);
        }
    }

    public void cancelExport() {
        if (runnable != null) {
            runnable.cancelExport();
        }
    }

    /** The layer drawn at a point of the view, for the touch view. */
    public ILayerInterface getTouchPointLayer(float x, float y) {
        return runnable == null ? null : runnable.getTouchPointLayer(x, y);
    }

    public void setDisableTouchEvent(boolean disable) {
        disableTouchEvent = disable;
    }

    /** Drags the layer under the finger, telling the layer-touch listener. */
    @Override
    protected boolean onTextureViewTouchEvent(MotionEvent event) {
        // With touches disabled or no runnable, nothing is consumed.
        if (disableTouchEvent || runnable == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN picks the layer under the finger and is consumed only when there is one.
                touchLayer = runnable.getTouchPointLayer(event.getX(), event.getY());
                touchX = event.getX();
                touchY = event.getY();
                if (touchLayer != null && layerTouchEventListener != null) {
                    layerTouchEventListener.onLayerTouchDown(touchLayer);
                }
                return touchLayer != null;
            case MotionEvent.ACTION_MOVE:
                if (touchLayer != null) {
                    // The layer moves by the finger's change since the last event. A centre at
                    // (300, 500), a last touch at (100, 100) and a move to (110, 95) set the
                    // centre to (310, 495), and the last touch becomes (110, 95).
                    float x = touchLayer.getCenterPositionInView().x + event.getX() - touchX;
                    float y = touchLayer.getCenterPositionInView().y + event.getY() - touchY;
                    touchLayer.setCenterPositionInView(x, y);
                    touchX = event.getX();
                    touchY = event.getY();
                    if (layerTouchEventListener != null) {
                        layerTouchEventListener.onLayerTouchMove(touchLayer, x, y);
                    }
                }
                return touchLayer != null;
            case MotionEvent.ACTION_UP:
            // UP and CANCEL both end the drag and are always consumed; the up callback fires only
            // if a layer was being dragged.
            case MotionEvent.ACTION_CANCEL:
                if (touchLayer != null && layerTouchEventListener != null) {
                    layerTouchEventListener.onLayerTouchUp();
                }
                touchLayer = null;
                return true;
            // Other actions, such as a second finger going down, are not consumed.
            default:
                return false;
        }
    }

    public void setOnBeforeRenderFrameListener(OnBridaTixSDKBeforeRenderFrameListener listener) {
        // Stored and forwarded: a listener set before the runnable exists is applied by
        // applyListeners, and one set later reaches it at once.
        beforeRenderFrameListener = listener;
        if (runnable != null) {
            runnable.setOnBridaTixBeforeRenderFrameListener(listener);
        }
    }

    public void setOnBridaTixSDKPlayProgressListener(OnBridaTixSDKPlayProgressListener listener) {
        playProgressListener = listener;
        if (runnable != null) {
            runnable.setOnPlayProgressListener(listener);
        }
    }

    public void setOnDurationChangedListener(OnBridaTixSDKDurationChangedListener listener) {
        // Also read by the concat wrapper, which reports concat duration changes through it as
        // well.
        durationChangedListener = listener;
        if (runnable != null) {
            runnable.setOnCompDurationChangedListener(listener);
        }
    }

    public void setOnErrorListener(OnBridaTixSDKErrorListener listener) {
        errorListener = listener;
        if (runnable != null) {
            runnable.setOnErrorListener(listener);
        }
    }

    public void setOnExportCompletedListener(OnBridaTixSDKExportCompletedListener listener) {
        exportCompletedListener = listener;
        if (runnable != null) {
            runnable.setOnExportCompletedListener(listener);
        }
    }

    public void setOnExportProgressListener(OnBridaTixSDKExportProgressListener listener) {
        exportProgressListener = listener;
        if (runnable != null) {
            runnable.setOnExportProgressListener(listener);
        }
    }

    public void setOnLayerTouchEventListener(OnBridaTixSDKLayerTouchEventListener listener) {
        layerTouchEventListener = listener;
        if (runnable != null) {
            runnable.setOnLayerTouchEventListener(listener);
        }
    }

    public void onResumeAsync(OnResumeListener listener) {
        resumeAsync(listener);
    }

    public void onPause() {
        // Pauses but keeps the runnable, so the next surface takes the switch-and-unpause branch
        // of onSurfaceReady.
        if (runnable != null) {
            runnable.onActivityPaused(true);
        }
    }

    /** Stops the render thread; the player can't be used again. */
    public void cancel() {
        if (runnable != null) {
            runnable.cancel();
        }
    }

    public void onDestroy() {
        if (runnable != null) {
            // Release, then null: later calls are no-ops, and the next surface would build a fresh
            // runnable in onSurfaceReady.
            runnable.release();
            runnable = null;
        }
    }
}
