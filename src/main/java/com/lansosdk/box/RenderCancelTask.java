package com.lansosdk.box;

/**
 * Runnable that waits for the preview ack and then the work ack of LSOEditPlayerRender.
 */
final class RenderCancelTask implements Runnable {
	
	private LSOEditPlayerRender renderer;

    RenderCancelTask(LSOEditPlayerRender _renderer){
    	renderer = _renderer;
    }
	@Override
	public final void run() {
		renderer.waitForPreviewAck();
		LSOEditPlayerRender.waitForWorkAck();
		LSOLog.d("LSOEditPlayerRender canceled ...");
	}

}
