/*
 * Handler on the constructing thread's Looper that drives live-camera rendering. Layer updates and
 * resume requests set drawRequested on the owner and post a resume message, while frame and render
 * requests post a render message. handleMessage runs the matching method on the weakly held
 * runnable.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class CameraRenderHandler extends Handler implements FrameFilter,PlayerCallback{
	
	/**
	 * Target of handleMessage; once its referent is collected, every message is logged and
	 * dropped.
	 */
	private WeakReference<LSOCameraLiveRunnable> ownerRef;
	
	/******* 消息信号 **************/
	private final int MSG_INIT;
	private final int MSG_FRAME ;
	private final int MSG_SIZE ;
	private final int MSG_RENDER ;
	private final int MSG_RELEASE ;
	private final int MSG_RESUME;
	
	/**
	 * Strong reference used only to set drawRequested before a resume message is posted; it need
	 * not be the same object as the weak target.
	 */
	private LSOCameraLiveRunnable owner;
	
	public CameraRenderHandler(LSOCameraLiveRunnable selfRunnable, LSOCameraLiveRunnable runnable) {
		super();
		this.owner=selfRunnable;
		MSG_INIT=1;
		MSG_FRAME=2;
		MSG_SIZE=3;
		MSG_RENDER=4;
		MSG_RELEASE=5;
		MSG_RESUME=6;
		
		ownerRef=new WeakReference<>(runnable);
	}
	
	@Override
	public void requestFrame() {
		this.sendMessage(this.obtainMessage(MSG_RENDER));
	}
	
	@Override
	public void onLayerUpdate(Layer L, long timeStamp) {
		// The flag is set before the message is posted, so it is already true when the resume
		// message is handled.
		owner.drawRequested.set(true);
		sendMessage(obtainMessage(MSG_RESUME));
	}
	
	public void requestRender(){
		this.sendMessage(this.obtainMessage(MSG_RENDER));	
	}
	
	public void requestResume(){
		owner.drawRequested.set(true);
		sendMessage(obtainMessage(MSG_RESUME));
	}
	
	
	
	@Override
    public void handleMessage(Message msg) {
        int  what = msg.what;
        LSOCameraLiveRunnable handler = ownerRef.get();
        if (handler == null) {
        	LSOLog.w("RenderHandler.handleMessage: weak ref is null");
            return;
        }
        // The cases use literal codes equal to the MSG_ fields: 1 quits the looper, 4 updates
        // layers and draws, 6 draws a frame and 5 cancels the timer. Codes 2, 3 and any others are
        // ignored.
        switch (what) {
        	case 1:
        		LSOCameraLiveRunnable.quitLooper();
        		break;
            case 4:
            	handler.updateLayersAndDraw();
                break;
            case 6:
            	handler.drawFrame();
            	break;
            case 5:
            	handler.cancelTimer();
            	break;
           default:
    	    	break;
        }
    }
}
