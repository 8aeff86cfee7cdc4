/*
 * Wraps one CameraInstance and forwards start, pause, resume, camera switching and release to it,
 * along with preview queries. The instance is created in the constructor, and start() then sets up
 * its textures. getTextureId, switchCamera and release all synchronize on one private lock, so a
 * frame fetch never overlaps a switch or a release. Once release has nulled the instance, the
 * null-checked queries return fixed defaults: false, null, -1 or true, depending on the method.
 */
package com.lansosdk.box;

import android.content.Context;
import android.hardware.Camera;

/**
 *   摄像头控制器.
 *   
 *   管理Camera的处理,包括摄像头的预览,停止和摄像头的切换,摄像头的释放.
 */
public final class CameraController2 {

	
	private final Context context;
	private CameraInstance cameraImpl;
	private boolean frontCamera = false;
	/**
	 * Shared monitor for getTextureId, switchCamera and release, so drawFrame, switchCamera and
	 * release on the instance never run at the same time.
	 */
	private Object lock = new Object();
	private int width;
	private int height;
	
	public  final int getPreviewWidth(){
		return cameraImpl.getPreviewWidth();
	}
	public final int getPreviewHeight(){
		return cameraImpl.getPreviewHeight();
	}
	
	public final boolean isFrontCamera(){
		if(cameraImpl!=null){
			return cameraImpl.isFrontCamera();
		}
		return false;
	}
	
	public  final Camera getCamera() {
		if (this.cameraImpl != null) {
			return cameraImpl.getCamera();
		}
		return null;
	}
	public CameraController2(Context context,boolean isFront, int w, int h) {
		this.width = w;
		this.height = h;
		this.context = context;
		this.frontCamera=isFront;
		
		// The camera instance exists from construction on, but its textures are only set up once
		// start() is called.
		this.cameraImpl = new CameraInstance(this.context,isFront, w, h);
	}

	/**
	 * 初始化 ,实例化我们的摄像头.
	 * 
	 * @return
	 */
	public final int start() {
		// Always reports 0; any failure inside initTextures is not reflected in the return value.
		this.cameraImpl.initTextures();
		return 0;
	}

	/**
	 * 标识摄像头是否释放了
	 * @return
	 */
	public final boolean isStopped() {
		if (this.cameraImpl != null) {
			return cameraImpl.isStable();
		}
		// With no instance left after release, the camera counts as stopped.
		return true;
	}

	/**
	 * 获取当前Frame的TextureID , 在每一帧都要获取.
	 * @return
	 */
	public final int getTextureId() {
		// Uses the same lock as release, so drawFrame cannot run on an instance that is being
		// released and set to null.
		synchronized (this.lock) {
			if (cameraImpl != null) {
				return cameraImpl.drawFrame();
			}
		}
		// -1 signals that no texture exists because the controller has been released.
		return -1;
	}

	/**
	 * 是否正在预览.
	 */
	public final boolean isRecording(){
		if(this.cameraImpl!=null){
			return this.cameraImpl.isPreviewing();
		}
		return false;
	}

	/**
	 * 在Activity的Resume中调用, 恢复摄像头的使用.
	 * @return
	 */
	public final boolean resume() {
		if (this.cameraImpl != null) {
			return this.cameraImpl.resume();
		}
		// Nothing to resume after release, so this is reported as success.
		return true;
	}

	/**
	 * 在activity的pause中调用, 暂停摄像头的使用.例如摄像头暂时不使用了.
	 */
	public final void pause() {
		if (this.cameraImpl != null) {
			this.cameraImpl.pause();
		}
	}

	public final boolean isPaused() {
		if (this.cameraImpl != null) {
			return this.cameraImpl.isPaused();
		}
		return false;
	}

	public final void switchCamera() {
		synchronized (this.lock) {
			if (this.cameraImpl != null) {
				this.cameraImpl.switchCamera();
			}
		}
	}
	/**
	 *  释放Camera的实例引用
	 */
	public final void release() {
		synchronized (this.lock) {
			if (this.cameraImpl != null) {
				this.cameraImpl.release();
				// Clearing the reference makes every later null-checked call fall through to its
				// default value.
				this.cameraImpl = null;
			}
		}
	}
}
