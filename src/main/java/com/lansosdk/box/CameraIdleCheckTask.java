/*
 * Timer task that asks the render handler to resume drawing when no frame has arrived for more
 * than 30 ms while the runnable is running.
 */
package com.lansosdk.box;

import java.util.TimerTask;

final class CameraIdleCheckTask extends TimerTask
{
	private LSOCameraLiveRunnable r;
	
	CameraIdleCheckTask(LSOCameraLiveRunnable r)
	{
		this.r=r;
	}
	
	@Override
	public void run()
	{
		long ms=MediaUtils.nowMillis()-r.lastFrameTime;
		if(ms>30 && r.handler !=null && r.running.get()){
			r.handler.requestResume();
		}
	}
}
