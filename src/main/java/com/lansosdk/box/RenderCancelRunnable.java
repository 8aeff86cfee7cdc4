/*
 * Cancels the aex player render, then clears the cancel flag through a static call and logs the
 * class name once done.
 */
package com.lansosdk.box;

final class RenderCancelRunnable implements Runnable {
    private LSOAexPlayerRender render;

    RenderCancelRunnable(LSOAexPlayerRender render) {
        this.render = render;
    }

    @Override
    public final void run() {
        this.render.cancelRender();
        LSOAexPlayerRender.clearCancelFlag();
        LSOLog.d(this.getClass().getName() + " canceled ...");
    }
}
