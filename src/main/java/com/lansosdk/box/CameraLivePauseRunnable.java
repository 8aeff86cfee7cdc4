/*
 * Pauses the live runnable's camera layer, and does nothing when no layer is set.
 */
package com.lansosdk.box;

final class CameraLivePauseRunnable implements Runnable
{
	private LSOCameraLiveRunnable r;
	
	CameraLivePauseRunnable(LSOCameraLiveRunnable r)
	{
		this.r=r;
	}
	
	@Override
	public void run()
	{
		if(r.cameraLayer!=null ){
			r.cameraLayer.pauseCamera();
		}
	}
	
}
