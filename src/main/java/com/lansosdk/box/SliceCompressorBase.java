package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the slice compressors: reports how far the slice has got, in percent of its length, to
 * a FrameListener, whose true answer stops the compressing.
 */
public abstract class SliceCompressorBase {
    /** Set once the whole slice has been written. */
    protected final AtomicBoolean completed = new AtomicBoolean(false);
    private FrameListener frameListener;
    private long videoDurationUs;

    final void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    protected final void setVideoDuration(long durationUs) {
        videoDurationUs = durationUs;
    }

    /** Reports timeUs into the slice as 0..100; true means the listener asks to stop. */
    protected final boolean postProgress(long timeUs) {
        if (frameListener == null || videoDurationUs <= 0) {
            return false;
        }
        int percent = (int) Math.min(100, timeUs * 100 / videoDurationUs);
        return frameListener.onFrame(percent);
    }

    public abstract void release();
}
