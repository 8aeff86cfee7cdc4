/*
 * Handles log messages on this handler's Looper thread. Code 604 sends arg1 and the text in obj to
 * LSOLog's output listener, when one is set, and other codes are ignored.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class LogHandler extends Handler {

    public LogHandler (Looper looper) {
        super(looper);

    }
    
    @Override
    public final void handleMessage(Message message) {
        final int what = message.what;
    
        switch (what){
            case 604:
                if(LSOLog.logOutListener!=null)
                {
                	LSOLog.logOutListener.onLogOut(message.arg1, (String) message.obj);
                }
                break;
        }
    }
 }
