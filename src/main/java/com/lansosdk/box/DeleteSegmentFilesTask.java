/*
 * Deletes each recorded segment file of the camera runnable and then empties the list, holding
 * recordLock across both steps.
 */
package com.lansosdk.box;

 final class DeleteSegmentFilesTask implements Runnable {

	private LSOSegmentCameraRunnable runnable;

    DeleteSegmentFilesTask(LSOSegmentCameraRunnable _runnable){
    	runnable = _runnable;
    }

    @Override
    public final void run() {

        synchronized (runnable.recordLock)
        {
            for (int i=0; i<runnable.recordFiles.size(); ++i) {
            	FileUtils.deleteFile(runnable.recordFiles.get(i).path);
            }
            runnable.recordFiles.clear();
        }
    }

}
