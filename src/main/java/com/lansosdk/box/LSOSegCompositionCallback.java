/*
 * Holds the listeners for a composition and forwards events to them from static and instance
 * notify methods, each of which does nothing when its listener is null. The constructor binds a
 * CompositionCallbackHandler to the calling thread's Looper, falls back to the main Looper, and
 * otherwise leaves the handler null. Both progress notifiers first replace a zero totalDuration
 * with 1000*1000 and log the problem. Only the compress and play-progress setters synchronize on
 * the instance.
 */
package com.lansosdk.box;

import android.os.Looper;

public class LSOSegCompositionCallback extends LSOObject {

    private OnBridaTixSDKCompressListener compressListener = null;
    private OnBridaTixSDKTimeChangedListener timeChangedListener = null; 
    OnBridaTixSDKPlayProgressListener playProgressListener = null; 
    private OnBridaTixSDKPlayCompletedListener playCompletedListener = null; 

    OnRecordCompletedListener recordCompletedListener = null;
    private OnBridaTixSDKErrorListener errorListener= null;
    private OnRecordProgressListener recordProgressListener= null;
    
    /**
     * Defaults to 1000*1000, the same value the progress notifiers restore when they find zero.
     */
    long totalDuration=1000*1000;
    
    private CompositionCallbackHandler handler;

    /**
     * Looper.myLooper() is null on a thread that never prepared a Looper, so the main Looper is
     * tried next.
     */
    public LSOSegCompositionCallback(){
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
		    handler = new CompositionCallbackHandler(this, this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			handler = new CompositionCallbackHandler(this, this, looper);
		} else {
		    handler = null;
		    LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
		}
    }

    /**
     * Static and takes the callback explicitly; the listener is called with position 0 and a
     * percent clamped to at most 100, so it receives (0, 0).
     */
    static void notifyPlayProgress(LSOSegCompositionCallback callback)
    {
        if(callback.playProgressListener!=null){
            // Guards the division below: dividing by a zero long would throw ArithmeticException.
            if(callback.totalDuration == 0){
                callback.totalDuration = 1000*1000;
                LSOLog.e("json error. total Duration is zero");
            }
            // the current position is always 0 here
            int percent = (int) (0L / callback.totalDuration);
            int progress = percent <= 100 ? percent : 100;
            callback.playProgressListener.onBridaTixSDKPlayProgress(0L, progress);
        }
    }

    static void notifyTimeChanged() {
    }

    static void notifyRecordCompleted(LSOSegCompositionCallback callback)
    {
        // Reads the field once into a local, so the null check and the call use the same reference
        // even if a setter runs in between; the listener receives null.
        OnRecordCompletedListener listener = callback.recordCompletedListener;
        if(listener!=null){
            listener.onRecordCompleted(null);
        }
    }

    static void notifyPlayCompleted() {
    }
    
    protected final void notifyRecordProgress()
    {
        if(recordProgressListener!=null){
            // Repairs a zero duration although the listener is called with (0, 0) either way.
            if(totalDuration == 0){
                totalDuration = 1000*1000;
                LSOLog.e("json error. total Duration is zero");
            }
            recordProgressListener.onRecordProgress( 0,0);
        }
    }
    
    protected final void notifyError(int errorCode)
    {
        // Copies the field to a local for the same reason as in notifyRecordCompleted.
        OnBridaTixSDKErrorListener listener = errorListener;
        if(listener!=null)
        {
            listener.onBridaTixSDKError(errorCode);
        }
    }

    @Override
    public void release() {

    }
     
    public  void setOnBridaTixSDKCompressListener(OnBridaTixSDKCompressListener li){
  	    // Assigns under the instance monitor; the error, record-completed and record-progress
  	    // setters assign without locking.
  	    synchronized (this) {
  	    	compressListener = li;	
  	    }
    }

    public void setOnBridaTixSDKErrorListener(OnBridaTixSDKErrorListener li){
    	errorListener=li;
    }
    
    public  void setOnBridaTixSDKPlayProgressListener(OnBridaTixSDKPlayProgressListener li){
    	synchronized (this) {
    		playProgressListener = li;	
    	}
    }
    
    public void setOnRecordCompletedListener(OnRecordCompletedListener li){
    	recordCompletedListener=li;
    }

    public void setOnRecordProgressListener(OnRecordProgressListener li){
    	recordProgressListener=li;
    }
    
}
