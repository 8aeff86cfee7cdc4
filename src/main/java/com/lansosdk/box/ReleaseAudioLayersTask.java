/*
 * Releases each audio layer of the camera runnable and then clears the list, with both steps
 * inside one hold of recordLock.
 */
package com.lansosdk.box;

final class ReleaseAudioLayersTask implements Runnable {

    private LSOSegmentCameraRunnable cameraRunnable;
    ReleaseAudioLayersTask(LSOSegmentCameraRunnable _cameraRunnable){
    	cameraRunnable= _cameraRunnable;
    }
   @Override
    public final void run(){
        synchronized (cameraRunnable.recordLock)
        {
            for (LSOCamAudioLayer layer : cameraRunnable.audioLayers) {
            	layer.release();
            }
            cameraRunnable.audioLayers.clear();

        }
    }
}
