/*
 * Delivers camera events, posted as numeric message codes, to an LSOCameraRunnableCallback on the
 * thread of the given Looper. The callback is read from a weak reference for each message, and if
 * it has been collected the message is logged and dropped. Each known code maps to one dispatch
 * call: errors, record completion, settings completion, taken pictures, resume errors and record
 * progress. Codes without a case are ignored.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class CameraCallbackHandler extends Handler {

	private LSOCameraRunnableCallback callback;
	private final WeakReference<LSOCameraRunnableCallback> callbackRef;

	public CameraCallbackHandler(LSOCameraRunnableCallback callback,LSOCameraRunnableCallback ref, Looper looper) {
		super(looper);
		this.callback = callback;
		callbackRef = new WeakReference<LSOCameraRunnableCallback>(ref);
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Only the weakly held callback is used here, so events stop once the caller's callback is
		// collected.
		final LSOCameraRunnableCallback callback = callbackRef.get();
		if (callback == null ) {
			LSOLog.e( " unhandled events. error");
			return;
		}
		Message newMsg=this.obtainMessage();
		switch(msg.what){
		  case 308:
				callback.dispatchSdkError(msg.arg1);
				break;
			case 307:
				LSOCameraRunnableCallback.dispatchRecordCompleted(callback);
				break;
			case 3101:
				LSOCameraRunnableCallback.dispatchSetCompleted(callback);
				break;
			case 309:

				// For code 309, arg1 and arg2 are the width and height, and obj is an RGBA buffer
				// of at least width*height*4 bytes. For example, 720x1280 needs 3,686,400 bytes; a
				// smaller buffer makes copyPixelsFromBuffer throw.
				ByteBuffer buf = (ByteBuffer) msg.obj;

				Bitmap bmp = Bitmap.createBitmap(msg.arg1, msg.arg2, Bitmap.Config.ARGB_8888);
				bmp.copyPixelsFromBuffer(buf);

				callback.dispatchTakePicture(bmp);
				break;
			case 3100:
				callback.dispatchCameraResumeError();
				break;
			case 306:
				callback.dispatchRecordProgress();
				break;
		}
	}
}
