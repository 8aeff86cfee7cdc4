/*
 * Delivers compression feedback to an LSOCompressFeedback held by weak reference, on the given
 * Looper's thread. Code 310 reports progress with arg1 and arg2 passed through unchanged, and 311
 * reports completion. Other codes, and every message after the callback is collected, are dropped.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class CompressFeedbackHandler extends Handler
{
	private LSOCompressFeedback feedback;
	private final WeakReference<LSOCompressFeedback> feedbackRef;

	public CompressFeedbackHandler(LSOCompressFeedback editPlayerFeedback,LSOCompressFeedback feedback ,Looper looper) {
		super(looper);
		this.feedback = editPlayerFeedback;
		feedbackRef = new WeakReference<LSOCompressFeedback>(feedback);
	}
	
	
	@Override
	public void handleMessage(final Message msg)
	{
		final LSOCompressFeedback callback = feedbackRef.get();
		
		// Logged as an error, because the message cannot be delivered once the callback is gone.
		if (callback == null ) {
			LSOLog.e( " unhandled events. error");
			return;
		}
		Message newMsg=this.obtainMessage();
		switch ((int) msg.what) {
	        case 310:
	        	LSOCompressFeedback.dispatchCompressProgress(callback,msg.arg1,msg.arg2);
	            break;
	        case 311:
	        	LSOCompressFeedback.dispatchCompressCompleted(callback);
	        	break;
	        default:
	    	    break;
		}
	}
}
