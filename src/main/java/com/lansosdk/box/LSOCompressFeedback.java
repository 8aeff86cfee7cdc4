/*
 * Holds one compression listener and reports compression completion and progress to it. The
 * constructor binds a CompressFeedbackHandler to the caller's looper, or to the main looper as a
 * fallback. postCompressCompleted sends message 311 to that handler. The static dispatch methods
 * call the listener if one is set.
 */
package com.lansosdk.box;

import android.os.Looper;
import android.os.Message;

public class LSOCompressFeedback  extends LSOObject {
	
	private CompressFeedbackHandler eventHandler;
	
	OnBridaTixSDKCompressListener  compressListener;
	
	/**
	 * The looper is picked at construction, so later callbacks run on the thread that created this
	 * object, or on the main thread if that thread has no looper.
	 */
	public LSOCompressFeedback() {
		
		Looper looper=Looper.myLooper();
		
		if (looper != null) {
			eventHandler = new CompressFeedbackHandler(this, this, looper);
		}else{
			looper=Looper.getMainLooper();
			if(looper!=null){
				eventHandler = new CompressFeedbackHandler(this, this, looper);
			}else{
				LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
				eventHandler=null;
			}
		}
	}

	static void dispatchCompressCompleted(LSOCompressFeedback feedback){
		OnBridaTixSDKCompressListener listener=feedback.compressListener;
		if(listener!=null){
			listener.onCompressCompleted();
		}
	}

	/**
	 * The listener's third argument is always passed as 0 here.
	 */
	static void dispatchCompressProgress(LSOCompressFeedback feedback,int percent,int total){
		OnBridaTixSDKCompressListener listener=feedback.compressListener;
		if(listener!=null){
			listener.onCompressProgress(percent,total,0);
		}
	}
	
	protected final void postCompressCompleted(){
		if (eventHandler != null) {
			Message m = eventHandler.obtainMessage(311);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}

	/**
	 * The assignment is synchronized on this object, but the dispatch methods read the field
	 * without that lock.
	 */
	public void setOnBridaTixSDKCompressListener(OnBridaTixSDKCompressListener  listener){
		synchronized (this) {
			this.compressListener=listener;
		}
	}

	@Override
	public void release() {
         
	}
}
