/*
 * Calls the pause-ack wait on the player runnable, then the static work-ack wait, then logs that
 * rendering was canceled.
 */
package com.lansosdk.box;

final class PlayerCancelTask2 implements Runnable {
	
	private LSOSegmentPlayerRunnable renderer;

	PlayerCancelTask2(LSOSegmentPlayerRunnable _renderer){
    	renderer = _renderer;
    }
	@Override
	public final void run() {
		renderer.waitForPauseAck();
		LSOSegmentPlayerRunnable.waitForWorkAck();
		LSOLog.d("LSOEditPlayerRender canceled ...");
	}

}
