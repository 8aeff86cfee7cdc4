/*
 * Subclasses render an AE composition and call the protected send methods from their own thread,
 * and each send posts a task to a Handler bound to the looper of the thread that built the object,
 * or to the main looper when that thread has none. The task reads the listener field when it runs,
 * not when it was posted, and skips a null one. Progress is turned into a percent of
 * compositionDurationUs, which subclasses set. The selected picture, text and current time are
 * only stored here, and the cancel flag is static, so every instance shares it.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;

import com.lansosdk.aex.LSOAexImage;
import com.lansosdk.aex.LSOAexText;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What an AE composition's render thread reports (progress, end, export, errors, the picture or
 * text the user touched), passed to the listeners on the thread that made it (else the main one).
 */
public abstract class LSOAexCompositionFeedback extends LSOObject {
    /**
     * Static, so cancelRender on any instance sets it for all of them, and only clearCancelFlag
     * resets it.
     */
    private static final AtomicBoolean cancelRequested = new AtomicBoolean(false);

    /**
     * Background colour components, left for subclasses to use; alpha starts opaque.
     */
    protected float bgRed;
    protected float bgGreen;
    protected float bgBlue;
    protected float bgAlpha = 1.0f;
    protected long compositionDurationUs;

    private final Handler handler;
    private OnBridaTixSDKPlayProgressListener playProgressListener;
    private OnBridaTixSDKPlayCompletedListener playCompletedListener;
    private OnBridaTixSDKExportProgressListener exportProgressListener;
    private OnBridaTixSDKExportCompletedListener exportCompletedListener;
    private OnBridaTixSDKErrorListener errorListener;
    private LSOAexImage selectedImage;
    private LSOAexText selectedText;
    private long currentTimeUs;

    protected LSOAexCompositionFeedback() {
        // Looper.myLooper is null on a thread without a looper, such as a plain worker thread, so
        // such callers get their listeners called on the main thread.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        handler = new Handler(looper);
    }

    public void setOnPlayProgressListener(OnBridaTixSDKPlayProgressListener l) {
        playProgressListener = l;
    }

    public void setOnPlayCompletedListener(OnBridaTixSDKPlayCompletedListener l) {
        playCompletedListener = l;
    }

    public void setOnExportProgressListener(OnBridaTixSDKExportProgressListener l) {
        exportProgressListener = l;
    }

    public void setOnExportCompletedListener(OnBridaTixSDKExportCompletedListener l) {
        exportCompletedListener = l;
    }

    public void setOnErrorListener(OnBridaTixSDKErrorListener l) {
        errorListener = l;
    }

    /**
     * Clamped to 100, and 0 while the duration is unset: 2,500,000 of 10,000,000 us gives 25, and
     * 12,000,000 gives 100.
     */
    private int percentOf(long timeUs) {
        return compositionDurationUs > 0 ? (int) Math.min(100, timeUs * 100 / compositionDurationUs) : 0;
    }

    protected final void sendPlayProgress(final long timeUs) {
        handler.post(() -> {
            if (playProgressListener != null) {
                playProgressListener.onBridaTixSDKPlayProgress(timeUs, percentOf(timeUs));
            }
        });
    }

    protected final void sendPlayCompleted() {
        handler.post(() -> {
            if (playCompletedListener != null) {
                playCompletedListener.onBridaTixSDKPlayCompleted();
            }
        });
    }

    protected final void sendExportProgress(final long timeUs) {
        handler.post(() -> {
            if (exportProgressListener != null) {
                exportProgressListener.onBridaTixSDKExportProgress(timeUs, percentOf(timeUs));
            }
        });
    }

    protected final void sendExportCompleted(final String path) {
        handler.post(() -> {
            if (exportCompletedListener != null) {
                exportCompletedListener.onBridaTixSDKExportCompleted(path);
            }
        });
    }

    protected final void sendError(final int code) {
        // Logged at once on the calling thread; the listener call follows later on the handler's
        // thread.
        LSOLog.e("AE composition error: " + code);
        handler.post(() -> {
            if (errorListener != null) {
                errorListener.onBridaTixSDKError(code);
            }
        });
    }

    /** A preview that cannot start (no surface) is reported as an error too. */
    protected final void sendPreviewError(int code) {
        sendError(code);
    }

    protected final void sendPrepared() {
        LSOLog.d("AE composition prepared, duration " + compositionDurationUs);
    }

    protected final void sendImageChanged(int index, LSOAexImage image) {
        LSOLog.d("AE composition shows picture " + index + ": " + image);
    }

    /**
     * Only kept in a private field; nothing here reads it back.
     */
    protected final void sendSelectedImage(LSOAexImage image) {
        selectedImage = image;
    }

    protected final void sendSelectedText(LSOAexText text) {
        selectedText = text;
    }

    /** The time the composition's layers are at. */
    protected final void updateAeLayers(long timeUs) {
        currentTimeUs = timeUs;
    }

    final void cancelRender() {
        cancelRequested.set(true);
    }

    static void clearCancelFlag() {
        cancelRequested.set(false);
    }

    @Override
    public void release() {
        // A null token removes every pending post, so progress, completion or errors not yet
        // delivered are dropped.
        handler.removeCallbacksAndMessages(null);
    }
}
