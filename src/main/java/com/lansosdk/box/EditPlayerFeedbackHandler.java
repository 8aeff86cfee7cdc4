package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Passes editor-player events to the weakly held feedback on the given looper; unknown codes are
 * ignored.
 */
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
		case 316:
			callback.postLayerListChanged();
			break;
		case 317:
			callback.postEffectCompleted();
			break;
		case 318:
			callback.postPreviewSignal();
			break;
		case 319:
			callback.postRefreshSignal();
			break;
		case 302:
			callback.postStepProgress(msg.arg1,msg.arg2);
			break;
		case 303:
			callback.postCompletedSignal();
			break;
		case 306:
			callback.dispatchExportProgress();
			break;	
		case 308:
			callback.dispatchSdkError(msg.arg1);
			break;
		case 321:		
			callback.postPlaySignal();
			break;
		case 313:
			// arg1 of 1 means playing; any other value means not playing.
			if(msg.arg1==1){
				callback.postPlayingState(true);
			}else{
				callback.postPlayingState(false);
			}
			break;
		case 304:
			callback.postLayerTouchStart();
			break;
		case 309:
			callback.postLayerScaleEnd();
			break;
		case 305:
			callback.postLayerRotateEnd();
			break;
		case 307:
			callback.postLayerMoveEnd();
			break;
		case 320:
			// Clears touch state through a static call and never reaches the callback.
			LSOEditPlayerFeedback.clearTouchState();
			break;
		case 312:
			callback.postSeekSignal();
			break;
		case 314:
			callback.postSeekCompleteSignal();
			break;
		case 315:
			callback.postSeekDone();
			break;
		}
	}
}
