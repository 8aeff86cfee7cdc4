/*
 * Finishes a recording. It waits for the record thread or an ongoing stop to signal, then joins
 * the segment files and muxes in mixed audio when a mixer is created. It then reports the
 * resulting path and releases the record resources.
 */
package com.lansosdk.box;

final class CameraStopRecordRunnable implements Runnable
{
	private LSOCameraRunnable r;
	CameraStopRecordRunnable(LSOCameraRunnable runnable)
	{
		this.r=runnable;
	}
	@Override
    public void run() {
		
        // Blocks until signalled whenever a record thread exists or a stop is already under way.
        if(r.recordThread != null || r.stoppingRecord) { 
        	r.waitForSignal();
        }
        
        
        String recordPath=null;
        
        // With no segments, completion is still reported, with a null path.
        if(r.recordFiles.isEmpty() )
        {
        	LSOLog.w("stop record error.  no file.");
        	r.postRecordCompleted(recordPath);
        }else{
            AudioMixer  m = LSOCameraRunnable.createAudioMixer(r);
        	
        	recordPath = LSOCameraRunnable.concatRecordFiles(r, m != null); 
        	String outputPath;
    		//需要合成音频.
            if(m!=null) {
            	String mp3_16bit_path = m.getMixedPath();
            	String videoOnlyPath = FileUtils.createTempPath();
            	// The total duration is converted from microseconds to seconds, e.g. 12,500,000 us
            	// becomes 12.5.
            	AudioVideoMuxer.merge(recordPath, r.recordDurationUs/1000000F, mp3_16bit_path, videoOnlyPath);
            	outputPath = videoOnlyPath;
            }else{
            	outputPath = recordPath;
            }
            
            r.commitRecordSegment();  
        	
        	// If the muxed output file is missing, the plain joined recording path is reported
        	// instead.
        	if(FileUtils.fileExists(outputPath))
            {
            	r.postRecordCompleted(outputPath);
            }else{
            	r.postRecordCompleted(recordPath);	
            }
        }
        r.releaseRecordResources();
	}		
}
