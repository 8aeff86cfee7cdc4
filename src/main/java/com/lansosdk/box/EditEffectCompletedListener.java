/*
 * When an effect has finished being added, clears the segment player's pause state.
 */
package com.lansosdk.box;

final class EditEffectCompletedListener implements OnBridaTixSDKAddEffectCompletedListener {
    private LSOSegmentPlayerRunnable render;

    EditEffectCompletedListener(LSOSegmentPlayerRunnable render) {
        this.render = render;
    }

    @Override
    public final void onAddEffectCompleted() {
        this.render.clearPauseState();
    }
}
