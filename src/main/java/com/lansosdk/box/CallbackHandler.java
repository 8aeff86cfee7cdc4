/*
 * Handler bound to a given looper that turns a CallbackDispatcher's numbered messages into
 * listener calls: 501 delivers a thumbnail bitmap from obj, 502 reports thumbnails finished with
 * success, 503 reports progress from arg1 and 504 reports completion. Unknown codes are ignored.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 这里专门处理Callback回调相关的事宜.
 *
 */
public final class CallbackHandler extends Handler {

    private final WeakReference<CallbackDispatcher> ownerRef;
    private CallbackDispatcher owner=null;

    public CallbackHandler(CallbackDispatcher lublock, CallbackDispatcher looper, Looper thisLooper) {
        super(thisLooper);
        owner = lublock;
        ownerRef = new WeakReference<CallbackDispatcher>(looper);
    }

    @Override
    public final void handleMessage(Message inputMessage) {
        // If the weak reference is empty the event is logged and dropped.
        CallbackDispatcher looper = ownerRef.get();
        if (looper == null) {
            LSOLog.e(" unhandled events. error");
            return;
        }
       	Message msg = obtainMessage();
        switch (inputMessage.what) {
        case 501:
	        // A missing thumbnail listener skips the event; the bitmap in obj is left as it is.
	        if(looper.thumbnailListener !=null){
	        	Bitmap bmp=(Bitmap)inputMessage.obj;
	        	looper.thumbnailListener.onThumbnailBitmap(bmp);
	        }
        	break;
        case 502:
        	if(looper.thumbnailListener !=null){
	        	looper.thumbnailListener.onCompleted(true); // 通知其完成.
	        }
	        break;
        case 503:
        	looper.reportProgress(inputMessage.arg1);
        	break;
        case 504:
        	looper.notifyCompleted();
        	break;
        default:
        	break;
        }
    }
}
