/*
 * Provides a lazily created shared thread pool. postLog wraps a non-null path in a LogRunnable,
 * whose run deletes that file on a pool thread.
 */
package com.lansosdk.box;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {

	private final ExecutorService executor ;

	private static TaskExecutor instance;
	
	public static TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public TaskExecutor() {
		// Core and maximum sizes are both 10 and the queue is unbounded, so at most ten threads
		// run and any extra tasks wait in the queue.
		executor = new ThreadPoolExecutor(10,
				10,
				60,
				TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
	}


	public final void submit(Runnable runnable) {
		executor.submit(runnable);
	}
	
	
	public final void postLog(String value){
		if(value!=null){
			// Submits through the shared instance rather than this one.
			TaskExecutor.getInstance().submit(new LogRunnable(this, value));
		}
	}
}
