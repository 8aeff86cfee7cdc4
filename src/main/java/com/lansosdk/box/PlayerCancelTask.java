/*
 * Waits for the given render to finish, then clears the static renderThread on LSOVLogPlayerRender
 * and logs the cancellation.
 */
package com.lansosdk.box;

/**
 *
 * 用来取消解码的任务;
 */
final class PlayerCancelTask implements Runnable {
	private LSOVLogPlayerRender render;

	PlayerCancelTask(LSOVLogPlayerRender region) {
		render = region;
	}

	@Override
	public final void run() {
		render.waitUntilFinished();
		LSOVLogPlayerRender.renderThread = null;
		LSOLog.d(getClass().getName() + " canceled ...");
	}
}
