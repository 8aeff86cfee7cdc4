package com.lansosdk.box;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Worker of an AE composition: its audio is prepared by AudioPrepareTask (converted to the
 * speed asked for), it takes the composition's events, and AeCancelTask stops it.
 */
public class AECompositionRunnable {
    private static final AtomicBoolean cancelRequested = new AtomicBoolean(false);

    public String audioPath;
    public float audioSpeed = 1.0f;
    public String preparedAudioPath;
    public AudioTempoProcessor tempoProcessor;
    public final List<String> tempFiles = new ArrayList<>();

    static void requestCancel() {
        cancelRequested.set(true);
    }

    /** Ends the message loop of the calling worker thread (never the main one). */
    static void quitLooper() {
        Looper looper = Looper.myLooper();
        if (looper != null && looper != Looper.getMainLooper()) {
            looper.quit();
        }
    }

    final void handleEvent(AECompositionEvent event) {
        if (!cancelRequested.get()) {
            LSOLog.d("AE composition event: " + event);
        }
    }

    final void onAudioPrepared() {
        LSOLog.d("AE composition audio ready: " + preparedAudioPath);
    }
}
