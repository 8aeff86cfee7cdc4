/*
 * Parses the JSON source into the animation's data, then runs its post-parse setup and its
 * completion callback in that order. On an IOException the data is set to null, an error is logged
 * and neither later step runs.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.JsonSource;

import java.io.IOException;

final class MaskAnimationParseTask implements Runnable {
	private LSOMaskAnimation animation;
	private JsonSource path;

	public MaskAnimationParseTask(LSOMaskAnimation _animation, JsonSource _path) {
		animation = _animation;
		path = _path;
	}

	@Override
	public final void run() {
		try {
			animation.animationData = LSOMaskAnimation.parseJson(path);
			animation.initAfterParse();
			animation.onParseCompleted();
		} catch (IOException e) {

			e.printStackTrace();
			animation.animationData = null;
			LSOLog.e("LSOMaskAnimation parse json videoPath error.");
		}
	}
}
