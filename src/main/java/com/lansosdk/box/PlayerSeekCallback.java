/*
 * Reports prepare progress as time multiplied by render.progressStep, truncated to int, plus
 * render.exportProgress; e.g. time 50 with step 2 and offset 10 gives 110.
 */
package com.lansosdk.box;

/**
 *
 * 每一帧的回调, 把时间换算成进度后通知;
 */
final class PlayerSeekCallback implements FrameListener{

        private LSOVLogPlayerRender render;

        PlayerSeekCallback(LSOVLogPlayerRender render) {
            this.render = render;
        }

        @Override
        public final boolean onFrame(int time) {
            int position = (int) (time * render.progressStep);

            render.notifyPrepareProgress(position +render.exportProgress);
            return false;
        }
    }
