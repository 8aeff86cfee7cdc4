package com.lansosdk.box;

/**
 * Runnable that waits for the preview ack and then the work ack of LSOSegmentPlayerRunnable.
 */
final class RenderCancelTask implements Runnable {
	
	private LSOSegmentPlayerRunnable renderer;

    RenderCancelTask(LSOSegmentPlayerRunnable _renderer){
    	renderer = _renderer;
    }
	@Override
	public final void run() {
		renderer.waitForPauseAck();
		LSOSegmentPlayerRunnable.waitForWorkAck();
		LSOLog.d("LSOSegmentPlayerRunnable canceled ...");
	}

}
