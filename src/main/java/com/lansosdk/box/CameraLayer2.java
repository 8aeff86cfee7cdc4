/*
 * Exposes a live camera as a composition layer. The camera stream comes from a CameraController2
 * session started in initialize. A CameraController built on that session's camera handles zoom,
 * focus and flash. controllerLock guards the controller so that those calls, switchCamera and
 * releaseResources do not interleave. The static sizeType is read by
 * CameraInstance.configureParameters, so it must be set before the camera is configured.
 */
package com.lansosdk.box;

import android.content.Context;

/**
 *  实时相机层.
 */

public final class CameraLayer2 extends LSOCamLayer 
{
    private CameraController2 session;
    private Object surfaceLock=new Object();
    private volatile boolean ready=false;
    private  CameraController controller = null;
    private Object controllerLock=new Object();   
    private static Context appContext;
    private boolean paused=false;
    public static LSOCameraSizeType sizeType=LSOCameraSizeType.TYPE_NONE;
   
	protected CameraLayer2(Context context,boolean preferFront,int wantWidth,int wantHeight) 
	{
		super(8);
	
		CameraLayer2.appContext=context;
		session = new CameraController2(context,preferFront,wantWidth,wantHeight);
		// The preview height is passed as the layer width and the preview width as its height, and
		// the duration is unbounded.
		super.setOriginalInfo(null, session.getPreviewHeight(), session.getPreviewWidth(),Long.MAX_VALUE);
		LSOLog.d("camera layer size is :"+session.getPreviewHeight()+" x "+session.getPreviewWidth());
	}
	
	protected static void enableHighFrameRate(){
		// Affects only instances configured afterwards, and only when the camera lists 30 fps;
		// otherwise 25 is used.
		CameraInstance.previewFrameRate=30;
	}
	public final void focusAt(int x, int y){
		synchronized(controllerLock){
			if(controller!=null)
			  controller.focusAt(x,y);
		}
	}
	@Override
	protected final int initialize() {
		super.initialize();
		session.start();
		// The controller needs the session's camera, so it is built after session.start and sized
		// to the composition for focus mapping.
		synchronized(controllerLock){
			//创建 CameraController
			controller = new CameraController(appContext,session.getCamera(),session.isFrontCamera());
			controller.configure(compWidth, compHeight);
		}
		setScaleType(LSOScaleType.FILL_COMPOSITION);
		return 0;
	}

	public final void setZoom(int zoom){
		synchronized(controllerLock){
			if(controller!=null)
			  controller.setZoom(zoom);
		}
	}
	   
	/**
	 * Each frame, the layer draws whatever texture the session reports at that moment.
	 */
	@Override
    protected final void prepareFrame()
    {
        // Attach surface to texture and update it
		setTextureId(session.getTextureId());			
    	super.prepareFrame();
    }
    
    @Override
    protected final void releaseResources()
    {
        super.releaseResources();
        synchronized(controllerLock){
        if(session != null)
        {
            session.release();
            session = null;
        }
        if(controller!=null){
        	controller=null;
        }
        }
        LSOLog.d("CameraLayer  released...");
    }
    
    //是否处于前置摄像机状态
    protected final boolean isFrontCamera(){return session.isFrontCamera();}
 
 	public final boolean isTorchOn() {
 		if(session!=null)
 			return session.isRecording();
 		return false;
 	}
 	public final void toggleTorch() {
 		if(session!=null)
 			session.pause();
 	}
	public final boolean isIdle() {
		if(session !=null)
		  return session.resume();
		return true;
	}
	public final boolean isPaused() {
		if(session!=null)
		   return this.session.isPaused();
		return false;
	}
	
	//前后置切换动作
 	public final void switchCamera(){
 		synchronized(controllerLock){
 		if(controller != null)
 		   controller=null;
 		
 		// The new controller is built on the camera the session holds after the switch, and is
 		// sized to the composition again.
 		if(session!=null){
 			session.switchCamera();
 			controller = new CameraController(appContext,session.getCamera(),session.isFrontCamera());
 			if(controller!=null)
 				 controller.configure(compWidth, compHeight);
 		}
 		}
 	}

 	public final void toggleFlash() {
 		synchronized(controllerLock){
 			if(controller!=null)
 				controller.toggleTorch();
 		}
 	}
 	public final int getZoom() {
 		synchronized(controllerLock){
 			if(controller!=null)
 			   return controller.getZoom();
 		}
 		return 0;
 	}
}
