/*
 * Finishes a camera recording. It first waits for the start when a save thread exists or a stop
 * was requested, and reports null when there are no segment files. Otherwise it concatenates the
 * segments, muxes in mixed audio when an audio mixer is returned and posts the resulting path.
 * Recording resources are released at the end in every case.
 */
package com.lansosdk.box;

final class StopRecordTask implements Runnable {

    private LSOSegmentCameraRunnable cameraRunnable;

    StopRecordTask(LSOSegmentCameraRunnable _cameraRunnable){
    	cameraRunnable = _cameraRunnable;
    }
   @Override
    public final void run()
    {
        if ((!(cameraRunnable.saveThread == null)) || cameraRunnable.stopRequested) {
        	cameraRunnable.waitForStart();
        }
       
       if (cameraRunnable.recordFiles.isEmpty())
       {
           LSOLog.w("stop record error.  no file.");
           cameraRunnable.postRecordCompleted(null);
       }
       else
       {
         	AudioMixer audioRecorder = cameraRunnable.createAudioMixer();
         	String mp4Path = cameraRunnable.concatRecordFiles(audioRecorder!=null);
         	String outPath;
        
         	if(audioRecorder!=null)
         	{
         		String audio1 = audioRecorder.getAudioPath();
         		outPath = FileUtils.newMp4Path();
         		
         		// The duration goes from microseconds to seconds, so 5,500,000 becomes 5.5.
         		AudioVideoMuxer.merge(mp4Path,cameraRunnable.recordDurationUs/1000000.0f,  audio1,  outPath);
         	}
         	else
         	{
         		outPath = mp4Path;
         	}
         	
         	
         	cameraRunnable.commitRecordSegment(); 
         	
         	// If the muxed file is missing, the video-only concatenated path is reported instead.
         	if(FileUtils.fileExist(outPath))
            {
         	   cameraRunnable.postRecordCompleted(outPath);
            }
         	else{
         		cameraRunnable.postRecordCompleted(mp4Path);
         	}
       }
       
       cameraRunnable.releaseRecordResources();
    }

}
