/*
 * Releases every camera audio layer and then clears the list. The work runs under recordLock, so
 * other code that takes the lock cannot change the list mid-iteration.
 */
package com.lansosdk.box;

import java.util.Iterator;

final class CameraReleaseLayersRunnable implements Runnable
{
	private LSOCameraRunnable r;
	CameraReleaseLayersRunnable(LSOCameraRunnable runnable)
	{
		this.r=runnable;
	}

   @Override
   public void run() {
	   synchronized(r.recordLock)
	   {
		   Iterator<LSOCamAudioLayer> iterator = r.audioLayers.iterator();  
		   while (iterator.hasNext()) {    
			   LSOCamAudioLayer audioLayer= iterator.next();
			   audioLayer.release(); 
	       }
		   r.audioLayers.clear();
	    }
    }
}
