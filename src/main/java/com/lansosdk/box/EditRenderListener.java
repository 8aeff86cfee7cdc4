package com.lansosdk.box;

/**
 * Tells the edit player that the concat list or a layer's length changed, so the list is laid out again.
 */
final class EditRenderListener implements Callback {
    private LSOSegmentPlayerRunnable render;

    EditRenderListener(LSOSegmentPlayerRunnable render) {
        this.render = render;
    }

    @Override
    public final void onComplete() {
        this.render.updateConcatDuration();
    }
}
