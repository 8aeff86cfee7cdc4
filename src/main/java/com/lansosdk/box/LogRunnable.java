package com.lansosdk.box;

 /**
  * Deletes a released temp file (copied video, PCM, slice) from a pool thread, so callers never block on it.
  */
 final class LogRunnable implements Runnable{
	private TaskExecutor taskExecutor;
	
	private String message;
	
	LogRunnable(TaskExecutor executor, String msg){
		 this.taskExecutor = executor;
		 this.message=msg; 
	}
	@Override
	public final void run() {
		FileUtils.deleteFile(message);
	}
}
