package com.lansosdk.box;

import java.util.Timer;

/**
 * Drives a camera drawing-pad layer: a timer draws a frame every 40 ms under cameraLock; stopping
 * stops and releases the camera on a thread of its own, then ends the timer.
 */
public class ExtDrawPadCameraRunnable {
    final Object cameraLock = new Object();
    private final ExtCameraLayer cameraLayer;
    private Timer timer;
    /**
     * Milliseconds from MediaUtils.currentTimeMs at start; each tick passes the time since then to
     * drawLayer.
     */
    private long startMs;

    public ExtDrawPadCameraRunnable(ExtCameraLayer layer) {
        this.cameraLayer = layer;
    }

    /** Sets the camera layer up and starts drawing (call on the pad's GL thread). */
    public void start() {
        cameraLayer.setup();
        startMs = MediaUtils.currentTimeMs();
        timer = new Timer();
        // The task runs on the Timer's own thread, not the GL thread: first at once, then every 40
        // ms (25 per second).
        timer.schedule(new ExtCameraTimerTask(this), 0, 40);
    }

    public void stop() {
        // This returns at once, and the stop runs on a new thread.
        new Thread(new ExtCameraStopRunnable(this)).start();
    }

    final void onTimerTick() {
        // Milliseconds times 1000 give microseconds: 120 ms becomes 120000 us.
        cameraLayer.drawLayer((MediaUtils.currentTimeMs() - startMs) * 1000L);
    }

    final void stopCamera() {
        synchronized (cameraLock) {
            cameraLayer.onStop();
        }
    }

    final void releaseCamera() {
        synchronized (cameraLock) {
            cameraLayer.releaseLayer();
        }
    }

    final void finishStop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
