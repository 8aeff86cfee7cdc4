/*
 * Closes out the pending recorder's segment on the camera runnable by storing its file path and
 * duration and adding the duration to the running total. It then commits the segment, reports
 * progress, starts the next segment and signals the start.
 */
package com.lansosdk.box;

 final class AddSegmentTask implements Runnable {

    private LSOSegmentCameraRunnable cameraRunnable;

    AddSegmentTask(LSOSegmentCameraRunnable _cameraRunnable){
    	cameraRunnable = _cameraRunnable;
    }
	@Override
	public final void run()
	{
	         // With no pending recorder the task does nothing.
	         if (cameraRunnable.pendingRecorder != null)
	         {
	        	String path =  cameraRunnable.pendingRecorder.getFilePath(); 
	        	LSORecordFile recordFile = new LSORecordFile(cameraRunnable.pendingRecorder.getDurationUs(),path);
	        	cameraRunnable.recordFiles.add(recordFile);
	        	
	            // The running total grows before the commit and progress calls that follow.
	            cameraRunnable.recordDurationUs += cameraRunnable.pendingRecorder.getDurationUs(); 
	            
	         
	            cameraRunnable.commitRecordSegment(); 
	            cameraRunnable.notifyRecordProgress();
	            cameraRunnable.startNextSegment();
	            
	            cameraRunnable.notifyStarted();
	         }
	}
}
