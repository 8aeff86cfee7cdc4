/*
 * Stops the external camera, releases it, and then completes the stop on the runnable, in that
 * fixed order.
 */
package com.lansosdk.box;

final class ExtCameraStopRunnable implements Runnable {
    private ExtDrawPadCameraRunnable runnable;

    ExtCameraStopRunnable(ExtDrawPadCameraRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        this.runnable.stopCamera();
        this.runnable.releaseCamera();
        this.runnable.finishStop();
    }
}
