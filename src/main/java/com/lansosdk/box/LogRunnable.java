package com.lansosdk.box;

 /**
  * Writes one log message from a pool thread so callers never block on file output.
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
		FileUtils.writeLog(message);
	}
}
