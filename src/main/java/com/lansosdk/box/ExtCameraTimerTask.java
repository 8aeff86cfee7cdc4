/*
 * Timer task that runs the runnable's tick handler while holding cameraLock, so ticks serialize
 * with other code that locks it.
 */
package com.lansosdk.box;

import java.util.TimerTask;

final class ExtCameraTimerTask extends TimerTask {
    private ExtDrawPadCameraRunnable runnable;

    ExtCameraTimerTask(ExtDrawPadCameraRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        synchronized (this.runnable.cameraLock) {
            this.runnable.onTimerTick();
        }
    }
}
