/*
 * Delivers segment processing events on the given Looper's thread through a weakly held feedback
 * object. Code 310 reports progress, 311 reports completion and other codes are ignored. A message
 * that arrives after the object is collected is only logged.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

 public final class ProcessFeedbackHandler extends Handler {

     /**
      * The weak reference means pending messages do not keep the feedback object alive.
      */
     private final WeakReference<LSOSegmentProcessFeedBack> weakReference;
     private LSOSegmentProcessFeedBack owner;

     public ProcessFeedbackHandler (LSOSegmentProcessFeedBack CompositionInfo,LSOSegmentProcessFeedBack reference,Looper looper) {
         super(looper);
         owner = CompositionInfo;
         weakReference = new WeakReference<LSOSegmentProcessFeedBack>(reference);
     }

     @Override
     public final void handleMessage(Message p) {

         final LSOSegmentProcessFeedBack information = this.weakReference.get();
         if(information == null)
         {
        	 LSOLog.e(" unhandled events. error");
             return;
         }
         
         obtainMessage();
         
         switch (p.what){
     		case 310:	
     			information.notifyProgress();
     			break;
     		case 311:
     			information.notifyCompleted();
     			break;

     	}
     }

 }
