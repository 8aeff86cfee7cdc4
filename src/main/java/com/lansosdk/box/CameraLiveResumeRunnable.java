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
		if(r.cameraLayer!=null &&   r.cameraLayer.isPaused()){
			// A failed resume leaves the camera paused, so the pending resume is dropped.
			if(!r.cameraLayer.resume()) {
				r.cancelCameraResume();
				LSOLog.e("camera resume error. ");
			}else{
                LSOLog.d("camera has been resumed...");
            }
		}
	}
}
