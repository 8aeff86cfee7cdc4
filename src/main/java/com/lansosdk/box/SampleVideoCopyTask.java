/*
 * Deletes a fixed-name cached mp4 file and then signals any threads waiting on the segment video.
 */
package com.lansosdk.box;

 final class SampleVideoCopyTask implements Runnable {
	 
	 private LSOSegmentVideo segmentVideo;

	 SampleVideoCopyTask(LSOSegmentVideo _segmentVideo){
		 segmentVideo = _segmentVideo;
	 }
	@Override
	public final void run() {

        String oriPath = FileUtils.getCachePath("ten_line_segment.mp4");
        FileUtils.deleteFile(oriPath);  //先删除该文件.

        // Waiters are signaled only after the delete call returns.
        segmentVideo.signalWaiters();
		
	}

}
