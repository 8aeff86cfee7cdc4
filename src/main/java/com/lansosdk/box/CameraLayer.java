/*
 * Camera preview layer. initialize creates a SurfaceTexture on an external texture and opens the
 * camera selected by frontFacing, with a preview size matched to the layer size. Each prepareFrame
 * latches the newest camera image and draws it through an OES quad program into an offscreen
 * framebuffer, whose texture is then handed to the base layer. Every call that reaches the
 * CameraController holds recorderLock, and the controller is created only when ensureColorAdjust
 * switches cameras. releaseResources stops the camera before freeing GL objects.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;

import com.lansosdk.box.filter.FilterRenderer;
import com.lansosdk.box.filter.PlainFilter;
import com.lansosdk.box.filter.TextureFilter;
import com.lansosdk.box.filter.TextureType;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 打开摄像头,用来做预览的图层.
 */
public final class CameraLayer extends LSOCamLayer implements Camera.AutoFocusCallback {

	/**
	 * 1 for front, 0 for back; the value is passed straight to Camera.open as the device index.
	 */
	private int frontFacing;
	private Context context;
	private Camera camera;
	private int previewWidth;
	private int previewHeight;
	/**
	 * Read from the SurfaceTexture on every frame and applied when the camera texture is drawn.
	 */
	private final float transformMatrix[] = new float[16];
	private FilterRenderer cameraFilter;
	private int textureId2;
	private FilterRenderer fittingFilter;
	private SurfaceTexture surfaceTexture;
	/**
	 * Sized to the layer's original width and height; its texture is what the layer displays.
	 */
	private FrameBuffer renderer2 = null;
	private QuadProgram cameraProgram = null;
	/**
	 * Null until ensureColorAdjust runs, and every method that uses it checks for null under
	 * recorderLock.
	 */
	private CameraController recorder = null;
	private Object recorderLock = new Object();

	/**
	 * Cleared in prepareFrame when a frame is latched and read by isFrameAvailable.
	 */
	AtomicBoolean frameReady = new AtomicBoolean(false);

	public final boolean isFrameAvailable() {
		return frameReady.get();
	}
	/**
	 * @param context activity
	 * @param width 分辨率宽度
	 * @param height 分辨率高度
	 * @param useFrontCamera 是否使用前置摄像头
     */
	public CameraLayer(Context context, int width, int height, boolean useFrontCamera) {
		super(8);

		this.context = context;
		super.setOriginalInfo(null, width, height,Long.MAX_VALUE);

		frontFacing = useFrontCamera ? 1 : 0;

	}


    /**
     * 按竖屏方式设置, 注意传递的参数width 小于参数height.
     * 例如1280,720   宽:720 高:1280
     */
    private void openCamera(int width, int height, int cameraId){
		// Any open camera is released first, so a second call, as on a camera switch, does not
		// hold two devices.
		releaseCamera();
		if(cameraId==0)
		   LSOLog.d("open camera id is Camera.CameraInfo.CAMERA_FACING_BACK");
		else
		   LSOLog.d("open camera id is Camera.CameraInfo.CAMERA_FACING_FRONT");
        camera = Camera.open(cameraId);
		setCameraParameters(width, height);
		// Preview starts only if surfaceTexture already exists, which is why initialize creates it
		// before calling this.
		startPreview();

	}

	/**
	 * Keeps sizes whose portrait ratio (height/width) is within 0.1 of width/height, then takes
	 * the one whose long side (width) is closest to the requested height. For 720x1280, 1280x720 gives 0.5625
	 * and is kept.
	 */
	private static Camera.Size selectPreviewSize(List<Camera.Size> supportedPreviewSizes, int width,
			int height) {
		Camera.Size preview = null;

		double ft = (double) width / height;
		double mindiff = Double.MAX_VALUE;

		for (Camera.Size val : supportedPreviewSizes) {
			// val 是竖屏的宽高, 比如1280,720.
			double ru = (double) val.height / val.width;
			if (Math.abs(ru - ft) > 0.1) {
				continue;
			}

			// The strict comparison keeps the first listed size when two are equally close.
			if (Math.abs(val.width - height) < mindiff) {
				mindiff = Math.abs(val.width - height);
				preview = val;
			}
		}
		// If no size matches the ratio, the ratio is ignored and the nearest long side wins. A null
		// result only comes from an empty list.
		if (preview == null) {
			mindiff = Double.MAX_VALUE;
			for (Camera.Size val : supportedPreviewSizes) {
				
				if(Math.abs(val.width - height) < mindiff){
					mindiff = Math.abs(val.width - height);
					preview = val;	
				}
			}
		}
		return preview;
	}

	private void setCameraParameters(int width , int height) {

		Camera.Parameters params = camera.getParameters();

		List<String> focusModes = params.getSupportedFocusModes();
		// Auto focus is set only when the device lists it; otherwise the default mode stays.
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
		Camera.Size preview = selectPreviewSize(supportedPreviewSizes, width, height);

		params.setRecordingHint(true);

		int[] minFpsRange = new int[2];
		params.getPreviewFpsRange(minFpsRange);

		previewHeight = preview.height;
		previewWidth = preview.width;

		params.setPreviewSize(preview.width, preview.height);
		// A failure here is printed and not rethrown, so openCamera still goes on to start the
		// preview.
		try {
			camera.setParameters(params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void releaseCamera() {
		if (camera != null) {
			// Preview is stopped and the preview callback cleared before the device is released.
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}
	/**
	 * 启动预览..
	 */
	private void startPreview() {
		// Without a SurfaceTexture the camera stays open but shows nothing.
		if (surfaceTexture == null)
           return;

		try {
			camera.setPreviewTexture(surfaceTexture);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
		
		// Display is rotated a fixed 90 degrees for portrait use.
		camera.setDisplayOrientation(90);
	}
	/**
	 * 设置摄像头预览View的尺寸.
	 * @param viewWidth SurfaceView的宽度
	 * @param viewHeight SurfaceView的高度
     */
	public final void setViewSize(int viewWidth, int viewHeight) {
		// The two view values are forwarded to the controller's focusAt; nothing happens until
		// ensureColorAdjust has created a controller.
		synchronized (recorderLock) {
			if (recorder != null) {
				recorder.focusAt(viewWidth, viewHeight);
			}
		}
	}
    /**
     * 创建摄像头纹理,打开摄像头并设置预览等.
     */
	@Override
	public final int initialize() {
        super.initialize();
		// The SurfaceTexture below is built on this filter's texture id, which is why the filter
		// uses the external texture type.
		cameraFilter = new FilterRenderer(new TextureFilter(TextureType.TEXTURE_EXT));
		fittingFilter = new FilterRenderer(new PlainFilter());
		textureId2 = cameraFilter.getTextureId();
		surfaceTexture = new SurfaceTexture(textureId2);

		// This call needs surfaceTexture set just above, so startPreview can attach it.
		openCamera(originalWidth , originalHeight ,frontFacing);
		
		renderer2 = new FrameBuffer(originalWidth , originalHeight);
		surfaceTexture.setOnFrameAvailableListener(new TextureFrameListener(this));		
		setScaleType(LSOScaleType.FILL_COMPOSITION);
		return 0;
	}
	
	/**
	 * The argument is passed to the controller's setZoom when a controller exists.
	 */
	public final void renderFrame(int width) {

		synchronized (recorderLock) {
			if (recorder != null) {
				recorder.setZoom(width);
			}
		}
		
	}
	
	@Override
	public final void prepareFrame() {
		// The availability flag is cleared before the new image is latched.
		frameReady.set(false);
		surfaceTexture.updateTexImage();
		surfaceTexture.updateTexImage();
		surfaceTexture.getTransformMatrix(this.transformMatrix);

		// The latched camera frame is drawn into renderer2, whose texture the layer shows.
		renderer2.bind();
		// The program is created lazily on the first frame, inside the GL context that
		// prepareFrame runs in.
		if (cameraProgram == null) {
			cameraProgram = new QuadProgram(QuadProgram.OES);
		}
		cameraProgram.draw(textureId2, null, transformMatrix, 1f);
		// The default framebuffer is bound back before the base class draws.
		GlUtils.bindFramebuffer(0);
		
		// The base prepareFrame must run after this, so it sees the offscreen texture rather than
		// the raw camera texture.
		setTextureId(renderer2.getTextureId());
		
        super.prepareFrame();
	}
	
	@Override
	public final void releaseResources() {

		// The camera is stopped and released first, then GL objects and the SurfaceTexture are
		// freed.
		releaseCamera();
		GLES20.glDeleteTextures(1, new int[]{textureId2}, 0);
		if(fittingFilter != null){
			fittingFilter.release();
			fittingFilter = null;
		}
		if(renderer2!=null){
			renderer2.release();
			renderer2 = null;
		}
		if(cameraProgram != null){
			cameraProgram.release();
			cameraProgram = null;
		}
		if(cameraFilter != null){
			cameraFilter.release();
			cameraFilter = null;
		}
		
		if(surfaceTexture !=null){
			surfaceTexture.release();
			surfaceTexture = null;
		}
		
	}
	
	/**
	 * 
	 * 调用切换摄像头的函数, 
	 * 该函数有如下作用:
     * 1.关闭预览->
     * 2.然后制定其他的id打开->
     * 3.设置摄像头参数.->
     * 4.启动预览.
	 */
	public final void ensureColorAdjust() 
	{
		// The old controller reference is dropped and frontFacing flips between 0 and 1. The
		// camera is then reopened, and a new controller is built on the new device, told whether
		// it faces front and configured with the composition size.
		synchronized (recorderLock) {
			if(recorder!=null){
				recorder = null;
			}
		
			if(frontFacing == 1){
				frontFacing = 0;
			}else{
				frontFacing = 1;
			}
			openCamera(originalWidth , originalHeight, frontFacing);
			recorder = new CameraController(context, camera,frontFacing==1);
     		recorder.configure(compWidth,compHeight);
		}
	}

	public final void stopRecording()
	{
		synchronized (recorderLock) {
			if (recorder != null) {
				// Calls toggleTorch on the controller when one exists.
				recorder.toggleTorch();
			}
		}
		
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		// After a successful focus, autofocus is cancelled on this layer's own camera field, not
		// on the camera argument.
		if(success){
			this.camera.cancelAutoFocus();
    	}
	}

	public final int getRecordedFrameCount() {
		synchronized (recorderLock) {
			if (recorder != null) {
				// Returns the controller's zoom value, or 0 when no controller exists.
				return recorder.getZoom();
			}
		}
		return 0;
	}

}
