/*
 * Closes the current recording segment when a writer exists. It stores the segment's duration and
 * path in the file list, adds that duration to the running total, commits the segment, reports
 * progress, starts the next segment and signals readiness.
 */
package com.lansosdk.box;

final class CameraRecordSegmentRunnable  implements Runnable
{
	private LSOCameraRunnable r;
	CameraRecordSegmentRunnable(LSOCameraRunnable runnable)
	{
		this.r=runnable;
	}
	
	@Override
	public void run(){
    	if(r.recordWriter !=null) {
    		
    		String prevSegmentPath=r.recordWriter.getFilePath();
    		
    		r.recordFiles.add(new LSORecordFile(r.recordWriter.getDurationUs(), prevSegmentPath)); 
    	    r.recordDurationUs +=r.recordWriter.getDurationUs();
    	    
    	    r.commitRecordSegment();
     		
    		r.notifyRecordProgress();
    		r.startNextSegment();
    		r.signalReady();
    	}
	}

}
