/*
 * Forwards each frame time from the FrameListener to the render as a compress percent, and always
 * returns false.
 */
package com.lansosdk.box;

/**
 * 播放器类的回调;
 */
final class PlayerEventCallback implements FrameListener{
		private LSOVLogPlayerRender render;

		PlayerEventCallback(LSOVLogPlayerRender r) {
			render = r;
		}

		@Override
		public final boolean onFrame(int time) {
			render.notifyCompressPercent(time);
			return false;
		}
	}
