/*
 * Moves thumbnail, progress and completion events onto the thread of a shared looper. Each post
 * method wraps its event in a numbered message for CallbackHandler, whose handleMessage calls back
 * into reportProgress, notifyCompleted or the thumbnail listener. Without a looper set before
 * construction no handler exists and every post is dropped.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;

public class CallbackDispatcher {

	/**
	 * Read only in the constructor, so it must be set before a dispatcher is built; changing it
	 * later leaves existing dispatchers as they are.
	 */
	public static Looper handlerLooper=null;

	private CallbackHandler handler = null;
	
	private OnBridaTixSDKErrorListener errorListener = null;
	OnBridaTixSDKThumbnailBitmapListener thumbnailListener=null;
	private OnVideoReverseListener reverseListener=null;
	private boolean reverseSuccess=false;


	public CallbackDispatcher() {
		super();
		if(handlerLooper!=null){
		    handler=new CallbackHandler(this,this,handlerLooper);
		}
	}

	protected final void postThumbnail(Bitmap bitmap) {
		if(handler!=null){
			Message msg = handler.obtainMessage(501);
			msg.obj = bitmap;
			handler.sendMessage(msg);
		}
	}
	protected final void setThumbnailListener(OnBridaTixSDKThumbnailBitmapListener listener){
		thumbnailListener=listener;
	}
	protected final void setReverseListener(OnVideoReverseListener listener){
		reverseListener=listener;
	}
	protected final void postProgress(int progress) {
		if(handler!=null){
			Message msg = handler.obtainMessage(503);
			msg.arg1=progress;
			handler.sendMessage(msg);
		}
	}
	protected final void reportProgress(int progress){
		if(reverseListener!=null){
			reverseListener.reverseProgress(progress);
		}
	}

	protected final void postCompleted(boolean success) {
		if(handler!=null){
			// Kept in a field, not in the message, and read later by notifyCompleted on the looper
			// thread.
			reverseSuccess=success;
			Message msg = handler.obtainMessage(504);
			handler.sendMessage(msg);
		}
	}

	protected final void postFinished() {
		if(handler!=null){
			Message msg = handler.obtainMessage(502);
			handler.sendMessage(msg);
		}
	}
	
	protected final void notifyCompleted(){
		if(reverseListener !=null){
			reverseListener.onCompleted(reverseSuccess);
		}
	}
	
	public  void release(){
		
	}
}
