/*
 * A composition layer that shows the camera preview. The constructor creates a CameraInstance2,
 * which opens the camera and fixes the preview size. initialize, on the GL thread, sets up the
 * textures, starts the preview and builds a CameraController on the open Camera; setFrameSize,
 * renderFrame, refresh and getTextureId reach that controller for focusAt, zoom, torch and zoom
 * readback. Each frame, onPrepare latches the newest camera image and prepareFrame draws it and
 * passes the resulting texture to the base class. filterLock guards the controller, which is
 * replaced whenever the camera is switched.
 */
package com.lansosdk.box;

import android.content.Context;

/**
 * 本层是为了预览摄像头而生的.<br/>
 */
public final class CameraPreviewLayer extends LSOCamLayer {

	private Object frameLock = new Object();
	private volatile boolean ready = false;
	private CameraController filter = null;
	private Object filterLock = new Object();
	private CameraInstance2 cameraInstance;
	/**
	 * Static, so every layer shares the context of the most recently constructed one.
	 */
	static Context appContext;

	/**
	 *
	 * @param context	 context
	 * @param frameFilter  如果你想把本次获取的数据再给别人, 就设置此数据为相应的数据回调.<br/>
	 * @param frontCamera 是否是后置还是前置?如果你想打开前置的,则设置为true<br/>
	 *                    open the front camera if true.open the back camera if false.
	 * @param w	       宽(竖屏高) width(portrait height)
	 * @param h           w,h的分辨率大小控制了摄像头打开的尺寸<br/>
	 *                    the value of width,height decide the camera output.
	 */
	protected CameraPreviewLayer(Context context,FrameFilter frameFilter,boolean frontCamera,int w,int h) {
		super(8);
		appContext=context;
		cameraInstance=new CameraInstance2(context, frameFilter,frontCamera,w,h);

		// Preview height is passed before preview width, in the same order the log below prints
		// them; a 1280x720 preview logs as 720 x 1280.
		super.setOriginalInfo(null, cameraInstance.getPreviewHeight(),cameraInstance.getPreviewWidth(),Long.MAX_VALUE);

		LSOLog.d("camera layer size is :"+cameraInstance.getPreviewHeight()+" x "+cameraInstance.getPreviewWidth());
	}
	@Override
	public final void onPrepare() {
		if ( cameraInstance != null) {
			cameraInstance.updateTexture();
		}
	}
	/**
	 * Forwards (w, h) to focusAt; this does nothing before initialize or after release, when no
	 * controller exists.
	 */
	public final void setFrameSize(int w, int h) {
		synchronized (filterLock) {
			if (filter != null) {
				filter.focusAt(w, h);
			}
		}
	}
	@Override
	protected final int initialize() {
		super.initialize();
		// initTexture starts the preview before the controller is built on that camera, and the
		// controller is then configured with compWidth and compHeight.
		cameraInstance.initTexture();
		
		synchronized (filterLock) {
			filter = new CameraController(appContext, cameraInstance.getCamera(),cameraInstance.isFrontCamera());
			filter.configure(compWidth, compHeight);
		}
		setScaleType(LSOScaleType.FILL_COMPOSITION);  //预览时，默认做Fill式拉伸。
		return 0;
	}
	public final void renderFrame(int zoom) {
		synchronized (filterLock) {
			if (filter != null) {
				filter.setZoom(zoom);
			}
		}
	}
	@Override
	protected final void prepareFrame()
	{
		if ( cameraInstance != null) {
			// drawFrame returns the FrameBuffer's texture, which must be set before the base class
			// prepares its frame.
			this.setTextureId(cameraInstance.drawFrame());
			super.prepareFrame();
		}
	}
	@Override
	protected final void releaseResources() {
		super.releaseResources();
		// Runs under filterLock so that switchCamera and the controller calls never see the
		// instance half-released.
		synchronized (filterLock) {
			if (cameraInstance != null) {
				cameraInstance.release();
				cameraInstance = null;
			}
			if (filter != null) {
				filter = null;
			}
		}
		LSOLog.d( "CameraLayer  released...");
	}

	public final boolean ensureColorAdjust() {
		if( cameraInstance !=null)
			return cameraInstance.isPreviewing();
		else
			return false;
	}


	/**
	 * 在Activity的Resume中调用, 恢复摄像头的使用.
	 * @return
	 */
	public final boolean resumeCamera() {
		if ( cameraInstance != null) {
			return  cameraInstance.resume();
		}
		return true;
	}

	/**
	 * 在activity的pause中调用, 暂停摄像头的使用.例如摄像头暂时不使用了.
	 */
	public final void pauseCamera() {
		if ( cameraInstance != null) {
			 cameraInstance.pause();
		}
	}

	public final boolean isCameraPaused() {
		if ( cameraInstance != null) {
			return  cameraInstance.isPaused();
		}
		return false;
	}
	/**
	 * The old controller wraps the previous Camera, so it is dropped and rebuilt on the camera
	 * that switchCamera reopened. If front is unsupported, the camera stays on back but the
	 * controller is still rebuilt.
	 */
	public final void switchCamera() {
		synchronized (filterLock) {
			if (filter != null) {
				filter = null;
			}
			if ( cameraInstance != null) {
				cameraInstance.switchCamera();
				filter = new CameraController(appContext, cameraInstance.getCamera(),
						cameraInstance.isFrontCamera());
				filter.configure(compWidth, compHeight);
			}
		}
	}

	public final void refresh() {
		synchronized (filterLock) {
			if (filter != null) {
				filter.toggleTorch();
			}
		}
	}
	/**
	 * 返回当前的缩放值.<br/>
	 * Return the current zoom value.
	 *
	 * @return
	 */
	public final int getTextureId() {
		// Returns the controller's zoom value, or 0 when there is no controller.
		synchronized (filterLock) {
			if (filter != null) {
				return filter.getZoom();
			}
		}
		return 0;
	}
}
