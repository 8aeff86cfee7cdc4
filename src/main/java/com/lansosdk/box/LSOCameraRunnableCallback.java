/*
 * Holds the camera listeners and sends camera events to them on one looper thread. The constructor
 * binds a CameraCallbackHandler to the calling thread's looper, or to the main looper if the
 * caller has none. Producer code calls the post methods, which save any payload in fields and send
 * a numbered message to that handler. The dispatch methods read those same fields and call the
 * matching listener if one is set. Because most messages carry no data, a later post made before
 * an earlier one is handled overwrites the shared fields.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;

/**
 * 相机录制/操作回调接口类;
 *
 */
public class LSOCameraRunnableCallback extends LSOObject {

	/**
	 * Stays null only when no looper could be found; every post method then drops or logs its
	 * event.
	 */
	private CameraCallbackHandler eventHandler;
	
	private OnBridaTixSDKErrorListener sdkErrorListener=null;
	private OnTakePictureListener takePictureListener=null;
	OnRecordCompletedListener recordCompletedListener=null;
	private OnRecordProgressListener recordProgressListener=null;
	private OnCameraResumeErrorListener cameraResumeErrorListener; 
	
	/**
	 * Looper.myLooper() is null on threads that never called Looper.prepare(), so such callers
	 * fall back to the main looper and their listeners run on the UI thread.
	 */
	public LSOCameraRunnableCallback() {
		
		Looper looper=Looper.myLooper();
		if (looper != null) {
			eventHandler = new CameraCallbackHandler(this, this, looper);
		}else{
			looper=Looper.getMainLooper();
			if(looper!=null){
				eventHandler = new CameraCallbackHandler(this, this, looper);
			}else{
				LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
			}
		}
	}

	/**
	 * Reads outputPath, which postRecordCompleted sets just before it sends message 307.
	 */
	static void dispatchRecordCompleted(LSOCameraRunnableCallback callback){
		OnRecordCompletedListener listener=callback.recordCompletedListener;
		if(listener!=null){
			listener.onRecordCompleted(callback.outputPath);
		}
	}

	static void dispatchSetCompleted(LSOCameraRunnableCallback callback){
		OnSetCompletedListener listener=callback.setCompletedListener;
		if(listener!=null){
			listener.onSuccess(true);
		}
	}
	
	/**
	 * The state value travels in arg1, so it is not overwritten by later posts the way the
	 * field-based events are.
	 */
	protected final void postStateMessage(int state){ 
		if (eventHandler != null) {
			Message m = eventHandler.obtainMessage(308);
			m.arg1 =state;
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}

	/**
	 * Width, height and the buffer go in arg1, arg2 and obj, so each message keeps its own frame;
	 * with no handler the frame is dropped without a log.
	 */
	protected final  void postFrameBuffer(int w,int h,ByteBuffer byteBuffer  ){ 
		if (eventHandler != null) {
			Message m = eventHandler.obtainMessage(309,w ,h ,byteBuffer);
			eventHandler.sendMessage(m);
		}
	}
	
	/**
	 * Written by postRecordProgress and read by dispatchRecordProgress, so the listener gets the
	 * latest pair stored before the message is handled.
	 */
	private long recordProgress; 
	private long recordDuration;
	/**
	 * Both values are stored only when the handler exists, so without one they keep their previous
	 * values.
	 */
	protected final void postRecordProgress(long progress,long duration){
		if (eventHandler != null) {
			recordProgress=progress;
			recordDuration=duration;
			
			Message m = eventHandler.obtainMessage(306);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w("event handler is null. send message error.");
		}
	}
	
	protected final void dispatchTakePicture(Bitmap bmp){
		if(takePictureListener!=null){
			takePictureListener.onTakePicture(bmp);
		}
	}


	String outputPath;
	OnSetCompletedListener setCompletedListener;
	
	protected final void setSetCompletedListener(
			OnSetCompletedListener setCompletedListener) {
		this.setCompletedListener = setCompletedListener;
	}

	/**
	 * Stores the path before sending message 307 so that dispatchRecordCompleted can read it on
	 * the handler thread.
	 */
	protected final void postRecordCompleted(String path){
		if (eventHandler != null) {
			outputPath=path;
			Message m = eventHandler.obtainMessage(307);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}

	/**
	 * Start (3101) and stop (3100) signals carry no data; only the message code tells them apart.
	 */
	protected final void postStartSignal(){
		if (eventHandler != null) {
			Message m = eventHandler.obtainMessage(3101);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
		
	}
	protected final void dispatchSdkError(int arg1){
		if (sdkErrorListener!=null){
			sdkErrorListener.onBridaTixSDKError(arg1);
		}
	}

	
	protected final void postStopSignal(){
		if (eventHandler != null) {
			Message m = eventHandler.obtainMessage(3100);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w("event handler is null. send message error.");
		}
		
	}
	
	/**
	 * Passes progress and duration through unchanged, with no percentage computed here.
	 */
	protected final void dispatchRecordProgress(){
		if(this.recordProgressListener!=null){
			this.recordProgressListener.onRecordProgress(recordProgress,recordDuration);
		}
	}
	protected final void dispatchCameraResumeError(){
		if(this.cameraResumeErrorListener!=null){
			this.cameraResumeErrorListener.onCameraError();
		}
	}
	
    @Override
    public void release(){

    }

    
	public void setOnCameraResumeErrorListener(OnCameraResumeErrorListener listener)
	{
		cameraResumeErrorListener=listener;		
	}
	
	  public void setOnBridaTixSDKErrorListener(OnBridaTixSDKErrorListener listener){
		  sdkErrorListener=listener;
	    } 
	  
	  public void setOnRecordCompletedListener(OnRecordCompletedListener listener){
			recordCompletedListener=listener;
		}
	  
	  public void setOnRecordProgressListener(OnRecordProgressListener listener){
			recordProgressListener=listener;
		}
	  
	  
	  public void setOnTakePictureListener(OnTakePictureListener listener){
	    	takePictureListener=listener;
	    }
}
