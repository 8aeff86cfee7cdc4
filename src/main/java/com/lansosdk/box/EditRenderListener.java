package com.lansosdk.box;

/**
 * Tells the edit render that it has started when the callback completes.
 */
final class EditRenderListener implements Callback {
    private LSOSegmentPlayerRunnable render;

    EditRenderListener(LSOSegmentPlayerRunnable render) {
        this.render = render;
    }

    @Override
    public final void onComplete() {
        this.render.notifyReady();
    }
}
