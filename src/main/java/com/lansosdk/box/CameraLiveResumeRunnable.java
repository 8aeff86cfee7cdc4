package com.lansosdk.box;

/**
 * Resumes only a layer that is paused; on failure the owner's resume is cancelled.
 */
final class CameraLiveResumeRunnable implements Runnable
{
	private LSOCameraLiveRunnable r;
	
	CameraLiveResumeRunnable(LSOCameraLiveRunnable r)
	{
		this.r=r;
	}
	
	@Override
	public void run()
	{
		if(r.cameraLayer!=null &&   r.cameraLayer.isCameraPaused()){
			// A failed resume leaves the camera paused and is reported as a camera resume error.
			if(!r.cameraLayer.resumeCamera()) {
				r.postStopSignal();
				LSOLog.e("camera resume error. ");
			}else{
                LSOLog.d("camera has been resumed...");
            }
		}
	}
}
