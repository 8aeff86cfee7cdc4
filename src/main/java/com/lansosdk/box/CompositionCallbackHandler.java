/*
 * Delivers composition events on the given Looper's thread. handleMessage looks up the callback
 * through a weak reference, and if the callback has been collected it logs and drops the message.
 * Otherwise it dispatches by message code.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

 public final class CompositionCallbackHandler extends Handler {

     /**
      * Holding the callback weakly lets it be collected while messages are still queued.
      */
     private final WeakReference<LSOSegCompositionCallback> weakReference;
     private LSOSegCompositionCallback owner;

     public CompositionCallbackHandler (LSOSegCompositionCallback CompositionInfo,LSOSegCompositionCallback reference,Looper looper) {
         super(looper);
         owner = CompositionInfo;
         weakReference = new WeakReference<LSOSegCompositionCallback>(reference);
     }

     @Override
     public final void handleMessage(Message p) {

         final LSOSegCompositionCallback information = this.weakReference.get();
         if(information == null)
         {
        	 LSOLog.e(" unhandled events. error");
             return;
         }
         
         obtainMessage();
         
         // Codes 304 to 309 map in order to play progress, record completed, record progress, play
         // completed, error and time changed. Code 308 passes arg1 as the error value, and any
         // other code is ignored.
         switch (p.what){
     		case 304:	
     			LSOSegCompositionCallback.notifyPlayProgress(information);
     			break;
     		case 305:
     			LSOSegCompositionCallback.notifyRecordCompleted(information);
     			break;
     		case 306:
     			information.notifyRecordProgress();
     			break;
     		case 307:
     			LSOSegCompositionCallback.notifyPlayCompleted();
     			break;
     		case 308:
     			information.notifyError(p.arg1);
     			break;
     		case 309:
     			LSOSegCompositionCallback.notifyTimeChanged();
     			break;

     	}
     }

 }
