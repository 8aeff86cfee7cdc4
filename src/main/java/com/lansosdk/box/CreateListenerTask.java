/*
 * Runs the layout's create callback and then starts its timer task; with no callback it only logs
 * an error and no timer starts.
 */
package com.lansosdk.box;

final class CreateListenerTask implements Runnable {
	private LSOFrameLayout layout;

	CreateListenerTask(LSOFrameLayout _layout){
		layout = _layout;
	}
	@Override
	public final void run() {
	     if(layout.onCreateListener!=null){
	     	layout.onCreateListener.onCreate();
	     	layout.startTimerTask();
	     }else{
	     	LSOLog.e("onCreateListener is null. error.");
	     }
	}
}
