/*
 * Opens a camera, picks its preview size and frame rate, and turns each preview frame into a
 * rotated GL texture. onPreviewFrame copies each frame's bytes into frameData under bufferLock and
 * raises frameReady. drawFrame splits the latest frame into a luma plane and a chroma plane, hands
 * both to the FrameRotator, draws into a FrameBuffer and returns that buffer's texture.
 * initTextures must run before drawFrame, because it creates the rotator, SurfaceTexture and
 * FrameBuffer and starts the preview. switchCamera, pause and resume close and reopen the camera
 * through CameraHelper and then configure it the same way.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通过预览回调获取相机数据的拍摄方式;
 */
public final class CameraInstance implements Camera.PreviewCallback {
	private static float[] vertexCoords = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
	
	private FrameRotator rotationFilter = null;
	private FrameBuffer renderTarget = null;
	private byte[] yData, uvData;
	private final Object lock = new Object();
	private int oesTextureId = -1;
	private SurfaceTexture surfaceTexture = null;
	private Context context = null;
	private int cameraFacing = 0;
	private AtomicBoolean previewing = new AtomicBoolean(false);
	private int previewWidth, previewHeight;
	private int shaderProgram = 0;
	private Thread thread = null;
	private Camera camera;
	/**
	 * Set while the camera is reopened; drawFrame skips copying and drawing until onPreviewFrame
	 * clears it on the first new frame.
	 */
	private boolean restarting = false;
	/**
	 * Counts preview frames since the last preview start, capped at 50; isStable needs more than
	 * 15.
	 */
	private int frameCount = 0;
	private int cameraId;
	private int[] textureIds = new int[1];
	private AtomicBoolean frameReady = new AtomicBoolean(false);
	private Object bufferLock = new Object();
	private boolean paused = false;
	private byte[] frameData = null;
	private int wantWidth, wantHeight;
	private Camera.Size previewSize = null;
	private FrameFilter extraFilter = null;//额外的特效.

	/**
	 * Shared by all instances and read whenever parameters are configured.
	 * CameraLayer2.enableHighFrameRate raises it to 30, and a rate the camera does not list falls
	 * back to 25.
	 */
	public static int previewFrameRate = 25; // 默认为25
	private final FloatBuffer vertexBuffer;
	private final FloatBuffer texCoordBuffer;

	public CameraInstance(Context c, boolean prefFrontFacing, int wantWidth2,
			int wantHeight2) {

		this.context = c;

		vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(vertexCoords).position(0);

		texCoordBuffer = ByteBuffer
				.allocateDirect(32)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
	
		//默认支持后置.
		if(prefFrontFacing && LSOCameraRunnable.isSupportFrontCamera()){
			cameraFacing=Camera.CameraInfo.CAMERA_FACING_FRONT;
		}else{
			cameraFacing=Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		this.extraFilter=null;
		this.cameraId = CameraHelper.getCameraId(this.context, cameraFacing);
		this.camera = CameraHelper.openCamera(cameraFacing);
		this.wantWidth = wantWidth2;
		this.wantHeight = wantHeight2;

		configureParameters(previewFrameRate);
	}
	
	/**
	 * 根据想要的宽度和高度, 再加上摄像机支持的大小.来比较出,相机实际支持的.
	 * 
	 * 返回实际支持的.
	 * */
	private static Camera.Size selectPreviewSize(int wantWidth,int wantHeight, List<Camera.Size> cameraSizes){
		// Preference order is exact 1280x720 first. Next comes a size with exactly the wanted
		// height/width ratio that is no wider than wantWidth or 1280. Last is the first size that
		// fits inside the wanted box and is at most 640 wide. Returns null when nothing matches or
		// the list is null or empty.
		if (cameraSizes == null || cameraSizes.isEmpty()){
			return null;
		}
		
		float viewRatio = (float)wantHeight/wantWidth;
		
		Camera.Size selectSize=null;
		
		//查找相机是否支持 1280*720
		for (Camera.Size size : cameraSizes) {
			if (size.width == 1280 && size.height == 720) {
			    selectSize = size;
			    break;
			}  
		}
		//比较找出宽高比一样的size
		if (selectSize == null) {
			// There is no break, so the last matching size in list order wins. For a wanted
			// 1920x1080 (ratio 0.5625), a list holding 960x540 and then 1024x576 yields 1024x576.
			// The ratio test is exact float equality.
			for (Camera.Size size : cameraSizes) {
				float cameraRatio=(float)(size.height)/size.width;
				if ( cameraRatio == viewRatio && wantWidth >= size.width && size.width <= 1280 ) {
					selectSize = size;
				}
			}
		}
		
		//第2次, 如果找不出来 .
		if (selectSize == null) {
			for (Camera.Size size : cameraSizes) {
				if (size.width <= wantWidth && size.height <= wantHeight && size.width <= 640) {
					selectSize=size;
					break;
				}
			}
		}
		
		return selectSize;
	}
	
	/**
	 * 根据界面的尺寸和相机支持的尺寸, 通过宽高比, 确定使用那种相机的size;
	 * @param frameRate 想要的预览帧率
	 */
		private void configureParameters(int frameRate) {
		
		Camera.Parameters parm = camera.getParameters();

		// 对焦模式
		List<String> supportedFocusModes = parm
				.getSupportedFocusModes();
		if (supportedFocusModes
				.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parm.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE); // 设置对焦模式
		}

		// 相机帧率
		int rate;
		if (frameRate > 0
				&& parm.getSupportedPreviewFrameRates().contains(frameRate)) {
			rate = frameRate;
		}else{
			rate=25;
		}
		parm.setPreviewFrameRate(rate);
		
		//编码尺寸, w取较大的一边
		int w ,h;
		// w is the longer wanted side and h the shorter, so a request of 720x1280 is matched as
		// 1280x720.
		if(wantHeight > wantWidth){
			w=wantHeight;
			h=wantWidth;  //swap
		}else{
			w=wantWidth;
			h=wantHeight;
		}
		
		// Candidates come from the supported preview sizes, and the chosen one is then set as
		// the preview size.
		List<Camera.Size> cameraSizes = parm.getSupportedPreviewSizes(); //获得相机支持的尺寸.
		try{
		// CameraLayer2.sizeType chooses the search. TYPE_NONE and TYPE_1080P try 1920x1080 only
		// when w is at least 1920, then 1280x720, then an exact-ratio size no wider than w (the
		// last match wins), then the first size within w x h.
		if(CameraLayer2.sizeType==LSOCameraSizeType.TYPE_NONE || CameraLayer2.sizeType==LSOCameraSizeType.TYPE_1080P){
			Camera.Size selectSize=null;
			if (cameraSizes != null && !cameraSizes.isEmpty()){
				
				float wantRatio = (float)h/w;
				
				if(w >=1920){
					for (Camera.Size size : cameraSizes) {
						if (size.width==1920 && size.height == 1080) {
							selectSize = size;
							break;
						}
					}
				}
				
				if( selectSize == null ){
					for (Camera.Size size : cameraSizes) {
						if (size.width==1280 && size.height == 720) {
							selectSize = size;
							break;
						}  
					}
				}
				
				if( selectSize == null){
					for (Camera.Size size : cameraSizes) {
						float cSize=(float)(size.height)/size.width;
						if ( cSize == wantRatio && w >= size.width ) {
							selectSize = size;
						}
					}
				}
				
				if( selectSize == null){
					for (Camera.Size size : cameraSizes) {
						if (size.width <= w && size.height <= h ) {
							selectSize=size;
							break;
						}
					}
				}
			}
			this.previewSize=selectSize;		
		}else if(CameraLayer2.sizeType==LSOCameraSizeType.TYPE_720P){
					// TYPE_720P uses the shared helper, which caps the ratio match at 1280 wide
					// and the last fallback at 640.
					previewSize = selectPreviewSize(w,h,cameraSizes); 
		}else if(CameraLayer2.sizeType==LSOCameraSizeType.TYPE_640P){
			
			// TYPE_640P tries 640x480 first, and caps both fallbacks at 640 wide.
			Camera.Size selectSize=null;
			if (cameraSizes != null && !cameraSizes.isEmpty()){
				float wantRatio = (float)h/w;
				
					for (Camera.Size size : cameraSizes) {
						if (size.width==640 && size.height == 480) {
							selectSize = size;
							break;
						}  
					}
				
				if( selectSize == null){
					for (Camera.Size size : cameraSizes) {
						float cSize=(float)(size.height)/size.width;
						if ( cSize == wantRatio && w >= size.width && size.width <= 640) {
							selectSize = size;
						}
					}
				}
				
				if( selectSize == null){
					for (Camera.Size size : cameraSizes) {
						if (size.width <= w && size.height <= h  && size.width <= 640) {
							selectSize=size;
							break;
						}
					}
				}
			}
			this.previewSize=selectSize;		
		}
		
		// Whichever branch ran, a missing choice is forced to 1280x720 if the camera lists it.
		if(previewSize==null){
			for (Camera.Size size : cameraSizes) {
				if (size.width == 1280 && size.height == 720) {
					previewSize = size;
					LSOLog.d("force camera size is 720P.");
					break;
				}  
			}
		}
		
		if(previewSize !=null){
			LSOLog.d("get camera use size:"+  previewSize.width +" x "+previewSize.height+" wantWidth"+w+" wantHeight "+h+" model:"+Build.MODEL);
		}else{
			LSOLog.d("find camera  size is error. return null");
		}
		
		// The preview size and the stored dimensions are written only for a positive size.
		// Otherwise the camera keeps its current preview size, and previewWidth/previewHeight keep
		// their old values.
		if (previewSize != null && previewSize.width > 0 && previewSize.height > 0) {
			previewWidth = previewSize.width;
			previewHeight = previewSize.height;
			parm.setPreviewSize(previewSize.width, previewSize.height);
			camera.setParameters(parm);
		}
	}catch(Exception e){
		LSOLog.d("switch to select camera 720P size....");
		previewSize = selectPreviewSize(w,h,cameraSizes); 

		if (previewSize != null && previewSize.width > 0 && previewSize.height > 0) {
			previewWidth = previewSize.width;
			previewHeight = previewSize.height;
			parm.setPreviewSize(previewSize.width, previewSize.height);
			camera.setParameters(parm);
		}
	}
	}

	/**
	 * 根据当前的方向,创建是否旋转转滤镜.
	 * 
	 * @param facing
	 * @throws Exception
	 */
	private void updateRotation(int facing) throws Exception {
		// The rotator is created at the preview size, and again when a switched camera's size
		// differs; other calls only change the angle. Throws if previewSize was null on the
		// first call.
		if (rotationFilter == null || (previewSize != null && !rotationFilter.hasSize(previewSize.width, previewSize.height))) {
			if(previewSize !=null){
				if (facing == 0) { // 后置摄像机: 逆时针旋转了90度
					rotationFilter = new FrameRotator(context,
								previewSize.width, previewSize.height, 90, false);
				} else { // 逆时针旋转270度, 并且镜像
					rotationFilter = new FrameRotator(context,
								previewSize.width, previewSize.height, 270, true);
				}
				return ;
			}
		}
		
		if (facing == 0) { // 后置摄像机:逆时针旋转了90度
			rotationFilter.setRotation(90, false);
		} else {
			// 逆时针旋转270度, 并且镜像
			rotationFilter.setRotation(270, true);
		}
	}

	private void restartCamera() {
		// The existing SurfaceTexture is reused, so initTextures must already have run.
		this.restarting = true; // 设为正在重新启动
		closeCamera(); // 关闭摄像头
		this.paused = false;
		this.oesTextureId = -1;
		this.cameraId = CameraHelper.getCameraId(this.context, this.cameraFacing);
		if (this.camera == null) {
			this.camera = CameraHelper.openCamera(this.cameraFacing);
		}
		try { 
			configureParameters(previewFrameRate);
			// Errors are only printed. The instance then stays with previewing false and
			// restarting true, so drawFrame keeps returning the last rendered texture.
			updateRotation(this.cameraFacing); //从新设置相机旋转方向
			startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (this.camera != null) {
			CameraHelper.releaseCamera();
			this.camera = null;
			LSOLog.d("CameraInstance  released...");
		}
		this.previewing.set(false); // 设为预览关闭状态
	}

	// 启动预览
	private void startPreview() throws Exception {
		// The texture and the byte callback are both attached before the preview starts.
		// frameCount restarts at 0 so that isStable waits for fresh frames.
		this.camera.setPreviewTexture(this.surfaceTexture);
		this.camera.setPreviewCallback(this);
		CameraHelper.startPreview();
		this.previewing.set(true); // 设为预览状态
		this.frameCount = 0; // 重置帧数
	}
	public final int getPreviewWidth(){return previewWidth;}
	public final int getPreviewHeight(){return previewHeight;
	}

	/**
	 * 初始化
	 */
	protected final void initTextures() {
		
		try {
			// The rotator needs the previewSize chosen by the constructor's configureParameters.
			// The FrameBuffer is sized from previewWidth/previewHeight, which stay 0 if no size
			// was applied.
			updateRotation(cameraFacing);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This texture backs the SurfaceTexture given to the camera as its preview target, while
		// drawFrame works from the byte-array frames.
		GlUtils.genTextures(1, textureIds, 0);
		surfaceTexture = new SurfaceTexture(textureIds[0]);
		surfaceTexture.setOnFrameAvailableListener(new PreviewFrameListener(this));
		shaderProgram = DeviceCapabilities.createProgram();
		
		try {
			renderTarget = new FrameBuffer(previewWidth,previewHeight);
			startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}  
	 }

	protected final boolean isFrontCamera() {
		return cameraFacing != 0;
	}

	public final boolean isPreviewing() { return previewing.get(); }  
	/**
	 * For example, after 16 callbacks since the preview started, isStable becomes true.
	 */
	protected final boolean isStable() { return frameCount > 15;}
	protected final int drawFrame() {
		// While restarting, nothing is copied or drawn, and the previous FrameBuffer texture is
		// returned.
		if (!restarting) { 
			synchronized (bufferLock) {
				// frameReady marks a frame that has not yet been consumed; without a new frame the
				// rotator redraws the data it already holds. The chroma plane starts at
				// width*height, which is offset 921600 for 1280x720. Both copies run under
				// bufferLock, so onPreviewFrame cannot resize or overwrite the buffers in the
				// middle of a copy.
				if (frameReady.get()) {
					if (rotationFilter != null && frameData != null) {
						System.arraycopy(frameData, 0, yData, 0,yData.length); // 将数据复制到Y数据中
						System.arraycopy(frameData, previewWidth * previewHeight,uvData, 0, uvData.length); // 将数据复制到UV数据中
						rotationFilter.setUVData(uvData);
						rotationFilter.setYData(yData);
					}
					frameReady.set(false);
				}
			}
			// 将数据复制到渲染过滤器中 ,并同步翻转一下.
			renderTarget.bind(); //绑定
				rotationFilter.draw(); //绘制到FBO上
	 
			GlUtils.bindFramebuffer(0); //不绑定.
		}
			
		return renderTarget.getTextureId();
	}

	protected final void switchCamera() {
		// Facing 0 is back and 1 is front. A switch to the front camera is skipped with a warning
		// when no front camera is reported.
		if (this.cameraFacing == 0) {  //切换到前置
			if(LSOCameraRunnable.isSupportFrontCamera()){
				this.frameCount = 0;
				this.cameraFacing = 1;
				restartCamera();
			}else{
				LSOLog.w("not support front camera. no work");
			}
		} else {//切换到后置
			this.frameCount = 0;
			this.cameraFacing = 0;
			restartCamera();
		}
	}
	
	public final void pause() {
		// Acts only on a previewing instance that is not yet paused, so repeated calls do nothing
		// until resume.
		if (!paused && previewing.get()) {
			closeCamera();
			this.previewing.set(false); // 设为关闭状态
			this.paused = true;
			this.oesTextureId = -1; // 重置纹理ID
		}
	}

	// 重启摄像头
	public final boolean resume() {
		// Returns false only when the camera cannot be reopened; configuration or preview errors
		// are printed and still report true.
		if (!paused) { // 不需要重启摄像头
			return true;
		}

		this.paused = false;
		if (!previewing.get()) { // 未运行,需要重启
			cameraId = CameraHelper.getCameraId(context, cameraFacing); // 查找摄像头的ID
			if (camera == null) {
				camera = CameraHelper.openCamera(cameraFacing); // 打开摄像头
			}
			if (camera != null) {
				try {
					configureParameters(previewFrameRate);
					updateRotation(cameraFacing); // 更新旋转滤镜
					startPreview(); // 重启预览
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else { // 相机打开失败
				return false;
			}
		}
		return true;
	}
	
	
	public final boolean isPaused() {
		return this.paused;
	}

	protected final Camera getCamera() {
		return camera;
	}

	protected final void release() {
		closeCamera();//关闭摄像头.
		
		if(renderTarget!=null){
			this.renderTarget.release();
			this.renderTarget=null;
		}
		
		if (oesTextureId != -1) {
			GlUtils.deleteTextures(1, new int[] { oesTextureId });
		}
		oesTextureId = -1;
		paused = false; // 重置需要重启参数
		frameCount = 0; // 重置帧数
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {
		// The cap at 50 keeps the counter bounded, and the first frame after a restart clears
		// restarting.
		frameCount++;
		if (frameCount > 50) {
			frameCount = 50;
		}
		restarting = false;
		int width, height;
		try {
			// The size is read from the live parameters on every frame, so a switched camera's
			// frames are measured by their own size. If that read fails, the stored size is used.
			Camera.Size cameraSize = camera.getParameters().getPreviewSize();
			width = cameraSize.width;
			height = cameraSize.height;
		} catch (Exception e) {
			e.printStackTrace();
			width = previewWidth;
			height = previewHeight;
		}

		// Each frame is treated as width*height luma bytes plus half as many chroma bytes, so
		// 1280x720 gives 921600 + 460800 = 1382400 bytes.
		int size = width * height;
		int length = size * 3 / 2;
		synchronized (bufferLock) {
			// Buffers are sized from the first frame, and again when a switched camera's frames
			// have another size.
			if (frameData == null || frameData.length != length) { // 第一次进入
				this.frameData = new byte[length];
				// 初始化帧数据缓冲
				MediaUtils.initYuvBuffer(this.frameData, width, height);
				this.yData = new byte[size];
				this.uvData = new byte[size / 2];
				this.previewWidth = width;
				this.previewHeight = height;
				
			}
			
			// 将获取的数据复制到数据流中
			MediaUtils.copyBytes(data, 0, frameData, 0, length);
			// frameReady is raised inside the lock and after the copy, so drawFrame never sees a
			// half-written frame.
			frameReady.set(true);
		}
	}
}
