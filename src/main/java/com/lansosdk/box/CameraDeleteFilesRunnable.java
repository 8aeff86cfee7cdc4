/*
 * Deletes each recorded segment file and then empties the list, holding recordLock for the whole
 * loop and the clear.
 */
package com.lansosdk.box;

final class CameraDeleteFilesRunnable implements Runnable
{
	private LSOCameraRunnable r;
	CameraDeleteFilesRunnable(LSOCameraRunnable runnable)
	{
		this.r=runnable;
	}

    @Override
    public void run() {
	 synchronized(r.recordLock){
		 for(int i=0;i< r.recordFiles.size();i++){
			 FileUtils.deleteFile(r.recordFiles.get(i).path);
		 }
		 r.recordFiles.clear();
	   }
	}
}
