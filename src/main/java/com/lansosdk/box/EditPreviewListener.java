/*
 * On a preview progress callback, sets the segment player's seek target and loop end to the given
 * range and sets the seek state to 1. It then seeks to the start time and clears the pause state.
 */
package com.lansosdk.box;

final class EditPreviewListener implements ProgressListener {
    private LSOSegmentPlayerRunnable render;

    EditPreviewListener(LSOSegmentPlayerRunnable render) {
        this.render = render;
    }

    @Override
    public final void onProgress(long startTimeUs, long endTimeUs) {

        LSOLog.d("animation/effect/transition previewing....startTime:" + startTimeUs + " toTime: " + endTimeUs);
        this.render.seekTargetUs.set(startTimeUs);
        this.render.LoopEndUs.set(endTimeUs);
        this.render.seekState.set(1);

        this.render.seekToTimeUs(startTimeUs);
        this.render.clearPauseState();
    }
}
