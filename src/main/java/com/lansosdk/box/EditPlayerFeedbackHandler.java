/*
 * Routes edit-player event codes to an LSOEditPlayerFeedback on the thread of the given Looper.
 * The callback is fetched from a weak reference for each message, so once it is collected every
 * message becomes a logged no-op. Each known code maps to one dispatch, covering touch, effect,
 * asset, export, error, state, selection, play, time and duration events. Codes without a case are
 * ignored.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class EditPlayerFeedbackHandler extends Handler
{
	private LSOEditPlayerFeedback feedback;
	private final WeakReference<LSOEditPlayerFeedback> feedbackRef;

	public EditPlayerFeedbackHandler(LSOEditPlayerFeedback editPlayerFeedback,LSOEditPlayerFeedback feedback ,Looper looper) {
		super(looper);
		this.feedback = editPlayerFeedback;
		feedbackRef = new WeakReference<LSOEditPlayerFeedback>(feedback);
	}
	
	
	@Override
	public void handleMessage(final Message msg)
	{
		final LSOEditPlayerFeedback callback = feedbackRef.get();
		
		if (callback == null ) {
			LSOLog.e( " unhandled events. error");
			return;
		}
		Message newMsg=this.obtainMessage();
		switch ((int) msg.what) {
		// Codes 316 to 318 report a layer being moved, scaled and rotated by touch.
		case 316:
			LSOEditPlayerFeedback.dispatchLayerTouchMove(callback);
			break;
		case 317:
			LSOEditPlayerFeedback.dispatchLayerTouchScale(callback);
			break;
		case 318:
			LSOEditPlayerFeedback.dispatchLayerTouchRotate(callback);
			break;
		case 319:
			LSOEditPlayerFeedback.dispatchAddEffectCompleted(callback);
			break;
		case 302:
			// arg1 and arg2 are passed through unchanged as the asset progress pair.
			LSOEditPlayerFeedback.dispatchAddAssetProgress(callback,msg.arg1,msg.arg2);
			break;
		case 303:
			LSOEditPlayerFeedback.dispatchAddAssetCompleted(callback);
			break;
		case 306:
			// Export progress and SDK errors use instance calls; the other dispatches are static
			// helpers that take the callback.
			callback.dispatchExportProgress();
			break;	
		case 308:
			// arg1 carries the error code that is forwarded to the callback.
			callback.dispatchSdkError(msg.arg1);
			break;
		case 321:		
			LSOEditPlayerFeedback.dispatchStateChanged(callback);
			break;
		case 313:
			// arg1 of 1 means selected; any other value means the selection was cancelled.
			if(msg.arg1==1){
				LSOEditPlayerFeedback.dispatchLayerSelection(callback,true);
			}else{
				LSOEditPlayerFeedback.dispatchLayerSelection(callback,false);
			}
			break;
		case 304:
			LSOEditPlayerFeedback.dispatchPlayProgress(callback);
			break;
		case 309:
			LSOEditPlayerFeedback.dispatchTimeChanged(callback);
			break;
		case 305:
			LSOEditPlayerFeedback.dispatchPlayCompleted(callback);
			break;
		case 307:
			LSOEditPlayerFeedback.dispatchExportCompleted(callback);
			break;
		case 320:
			// Nothing posts 320; it is dropped without reaching the callback.
			LSOEditPlayerFeedback.dispatchIgnoredMessage();
			break;
		case 312:
			LSOEditPlayerFeedback.dispatchDurationChanged(callback);
			break;
		case 314:
			LSOEditPlayerFeedback.dispatchLayerTouchUp(callback);
			break;
		case 315:
			LSOEditPlayerFeedback.dispatchLayerTouchDown(callback);
			break;
		}
	}
}
