/*
 * Opens an Android camera through CameraHelper, picks a preview size and streams the preview into
 * a SurfaceTexture bound to a generated GL texture. drawFrame then renders that texture through a
 * TextureFilter into a FrameBuffer and returns the FrameBuffer's texture id. The constructor opens
 * and configures the camera, which fixes previewWidth and previewHeight, and initTexture must run
 * afterwards on the GL thread to build the texture, the surface and the frame buffer and to start
 * the preview. For each frame, CameraFrameListener raises frameAvailable, updateTexture latches
 * the image and drawFrame draws it. switchCamera, pause and resume release and reopen the camera,
 * and the switching and frameReady flags hold back drawing while that happens.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 摄像头实例: 打开摄像头, 通过SurfaceTexture预览, 并把画面绘制到FrameBuffer中.
 */
public final class CameraInstance2 implements Camera.PreviewCallback {
	/**
	 * Four (x, y) corners of a full-screen quad in clip space, in the order (-1,-1), (1,-1),
	 * (-1,1), (1,1); they are copied into vertexBuffer in the constructor.
	 */
	private static float VERTEX_COORDS[] = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f,
			1.0f, 1.0f, 1.0f, };

	private static int DEFAULT_FPS = 25;
	private int textureId = -1;
	private SurfaceTexture surfaceTexture = null;
	private int cameraFacing = CameraInfo.CAMERA_FACING_BACK;
	private AtomicBoolean previewing = new AtomicBoolean(false);
	private FrameBuffer frameBuffer = null;
	private Thread cameraThread = null;
	private boolean switching = false;
	private int[] textureIds = new int[1];
	/**
	 * Set by CameraFrameListener when the camera delivers an image, and cleared by updateTexture
	 * after it latches that image.
	 */
	AtomicBoolean frameAvailable = new AtomicBoolean(false);
	private float[] transformMatrix = new float[16];
	/**
	 * Set by CameraFrameListener and cleared by restart; drawFrame draws nothing until a frame has
	 * arrived from the current camera.
	 */
	boolean frameReady = false;
	private boolean paused = false;
	private Camera.Size previewSize = null;
	private Camera camera;			//摄像头句柄,关键句柄.
	private  int cameraId = -1;		//摄像头ID
	private  Context context=null;

	private int wantWidth;			//希望的
	private  int wantHeight;		//希望的

	private  int previewWidth;		//实际预览的
	private  int previewHeight;		//实际预览的

	private final FloatBuffer vertexBuffer;
	private TextureFilter textureFilter;

	FrameFilter frameListener;

	public  final int getPreviewWidth(){
		return  previewWidth;
	}
	public  final int getPreviewHeight(){
		return  previewHeight;
	}
	
	
	protected  final Camera getCamera(){
		return this.camera;
	}
	/**
	 * Needs a current GL context, and must run after the constructor because the FrameBuffer is
	 * sized from previewWidth and previewHeight, which configureCamera sets. If the FrameBuffer or
	 * startPreview throws, the exception is printed and previewing stays false.
	 */
	protected final void initTexture(){
		GlUtils.genTextures(1, textureIds, 0);
		surfaceTexture = new SurfaceTexture(textureIds[0]);
		surfaceTexture.setOnFrameAvailableListener(new CameraFrameListener(this));
		try {
			frameBuffer = new FrameBuffer(previewWidth, previewHeight);
			startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断是否是前置摄像头
	 * @return
	 */
	protected final boolean isFrontCamera()
	{
		// Any facing other than back is treated as front.
		return cameraFacing!= CameraInfo.CAMERA_FACING_BACK;
	}
	
	public final boolean isPreviewing(){
		return this.previewing.get();
	}
	public CameraInstance2(Context context,FrameFilter frameListener,boolean isFront,int w,int h) {
		this.context=context;
		// Four bytes per float in native order: the eight coordinates take a 32-byte direct
		// buffer, rewound to position 0 after the copy.
		vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length  *  4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		vertexBuffer.put(VERTEX_COORDS).position(0);
		
		// A front camera is used only when both requested and supported; every other case falls
		// back to the back camera.
		if(isFront && LSOCameraRunnable.isSupportFrontCamera())
		{
			cameraFacing =CameraInfo.CAMERA_FACING_FRONT;
		}else{
			cameraFacing= CameraInfo.CAMERA_FACING_BACK;
		}
		
		this.frameListener=frameListener;
		
		cameraId =CameraHelper.getCameraId(context, cameraFacing);
		
		camera=CameraHelper.openCamera(cameraFacing);			//打开摄像头.
		wantWidth=w;	wantHeight=h;
		// Configuring here means the preview size is already known when initTexture runs and when
		// CameraPreviewLayer reads it right after construction.
		this.configureCamera(CameraInstance2.DEFAULT_FPS);
	}
	/**
	 * Returns null for a null or empty list. Otherwise it prefers an exact 1280x720. Failing that,
	 * it takes the last listed size whose height/width ratio exactly equals h/w, with width at
	 * most w and at most 1280. Failing that, it returns the first size within w x h whose width is
	 * at most 640. Example: w=960, h=540 (ratio 0.5625), with a list of 960x540 then 640x360 and
	 * no 1280x720: both sizes match the ratio, so the later one, 640x360, wins.
	 */
	private static Size selectPreviewSize(int w,int h,List<Size> list){
		float wantRatio=h/(float)w;

		Size result=null;
		if (list == null || list.isEmpty())
			return result;

	     Size fitPictureSize=null;
	     //首先是比例相同的尺寸.
	     
	       
       for (Size size : list) {
    		if(size.width==1280 && size.height==720)
			{
				result=size;
				break;
			}
       }
       
	     if(result==null)
	     {
	    	 for (Size size : list) {
				float currentRatio =size.height/ (float)size.width;  //系符合
				if (currentRatio== wantRatio) {
					if (w >= size.width)
					{
						if(size.width<=1280) //宽度不大于1280.
						{
							fitPictureSize = size;
						}
					}
				}
			}
	     }
	     
   	  // The last fallback returns straight away and does not take part in the final assignment
   	  // below.
   	  if (result == null && fitPictureSize == null) //宽度和高度都不大于需要的,取第一个.
		  {
			  for (Size size : list) {
				  if (size.width  <=w &&  size.height <= h &&  size.width<=640) {
					  return  size;
				  }
			  }
		  }
      
 	  if (fitPictureSize != null) {
 		 result= fitPictureSize;
         }
 	  
       return result;
	}
	
	
	/**
	 * Turns on continuous-picture focus when supported and uses wantFPS when it is a supported
	 * rate, or 25 otherwise. It then picks a preview size according to CameraLayer2.sizeType and
	 * applies it. previewWidth and previewHeight change only when the chosen size has positive
	 * dimensions.
	 */
	private  void configureCamera(int wantFPS) {
		Camera.Parameters params = camera.getParameters();
		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
		{
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		
		if (wantFPS > 0 && params.getSupportedPreviewFrameRates().contains(wantFPS))
			params.setPreviewFrameRate(wantFPS);
		else
		{
			params.setPreviewFrameRate(25);
		}
		int w=wantWidth;
		int h=wantHeight;
		
		// Puts the longer side in w, so that the size comparisons below always treat width as the
		// larger dimension; e.g. 720x1280 becomes w=1280, h=720.
		if(h>w){ //如果传入的宽比高小. 调换.
			int tmp=w;
			w=h;
			h=tmp;
		}
		List<Size> supportedPictureSizes=params.getSupportedPreviewSizes();
		Size size=null;
	   try
	   {
		     // For the NONE and 1080P types, the order is: 1920x1080 (only when w is at least
		     // 1920), then 1280x720, then the last size with the same ratio whose width is at most
		     // w, then the first size within w x h. Example: with w=1280, the 1080p search is
		     // skipped and 1280x720 is taken when it is listed.
		     if(CameraLayer2.sizeType ==LSOCameraSizeType.TYPE_NONE||CameraLayer2.sizeType ==LSOCameraSizeType.TYPE_1080P)
		    {
		      if (supportedPictureSizes != null && !supportedPictureSizes.isEmpty()) 
		    	  {
		    	   float wantRatio=h/(float)w;
		    	   
		    	   	if(w>=1920) //如果要求1920
		    	   	{
		    	   		  for (Size sz : supportedPictureSizes) {
		    				if(sz.width==1920 && sz.height==1080)
		    					{
		    					size=sz;
		    					break;
		    					}
		    			}
		    	   	}
		    	   	
		    	   	if(size==null)  //然后尝试720p
		    	   	{
		    	   		 for (Size sz : supportedPictureSizes) {
			    				if(sz.width==1280 && sz.height==720)
			    					{
			    					size=sz;
			    					break;
			    					}
			    			}
		    	   	}
		    	   
		    	    if(size==null)
		    	    {
		    	     for (Size sz : supportedPictureSizes) {
		    		    float currentRatio =sz.height/ (float)sz.width;  //系符合
		    		    if (currentRatio== wantRatio) {
		    			 if (w >= sz.width)
		    			  {
		    				   size = sz;
		    			   }
		    			   }
		    		    }
		    	         }
		    	    
		    	   if (size == null) //宽度和高度都不大于需要的,取第一个.
		 		  {
		 			  for (Size sz : supportedPictureSizes) {
		 				  if (sz.width  <=w &&  sz.height <= h ) {
								size = sz;
								break;
							}
		 			  }
		 		  }
				}
		      
		    }else if(CameraLayer2.sizeType==LSOCameraSizeType.TYPE_720P)
		     {
		    	 // The 720P type uses the shared selector, so widths are capped at 1280, and at
		    	 // 640 in its last fallback.
		    	 size=selectPreviewSize(w, h,supportedPictureSizes);
		     }else if(CameraLayer2.sizeType==LSOCameraSizeType.TYPE_640P){
		    	 
		    	 // The 640P type looks for 640x480 first, then the last size with the same ratio
		    	 // and width at most both w and 640, then the first size within w x h whose width
		    	 // is at most 640.
		    	 if (supportedPictureSizes != null && !supportedPictureSizes.isEmpty()) 
		    	 {
		    		 float wantRatio=h/(float)w;
		    		 
		    		 for (Size sz : supportedPictureSizes) {
		    			 if(sz.width==640 && sz.height==480)
		    			 {
		    				 size=sz;
		    				 break;
		    			 }
					}
		    		 
		    		if(size==null)
		    		{
		    			for (Size sz : supportedPictureSizes) {
		    				float currentRatio =sz.height/ (float)sz.width;  //系符合
		    				
		    			    if (currentRatio== wantRatio) {
		    			 if (w >= sz.width){
		    				 
		    				 if(sz.width<=640)
		    				 {
		    					 size = sz;
		    				 }
		    			   }
		    			   }
		    		    }
					}
		    		 
		    		if(size==null) 
		    		{
		    			for (Size sz : supportedPictureSizes) {
		    				  if (sz.width  <=w &&  sz.height <= h&&  sz.width<=640) {
		    					  size = sz;
		    					  break;
		    				  }
		    				}
		    		}
		    		
					
		    		 }
		    	 }else{
		    		 // Any other type keeps the previous size, which is still null on the first
		    		 // call from the constructor.
		    		 size=this.previewSize; //其它类型保持原来的尺寸.
		    	 }

		    	
		     this.previewSize=size;
		   // If no rule produced a size, 1280x720 is forced when the camera lists it; otherwise
		   // previewSize stays null and the preview dimensions are left as they were.
		   if(this.previewSize==null)
		   {
			   for (Size sz : supportedPictureSizes) {
	    			if(sz.width==1280 && sz.height==720)
					{
						this.previewSize=sz;
						LSOLog.d("force camera size is 720P.");
						break;
					}
	    		}
		   }
		   LSOLog.d(this.previewSize !=null ? "get camera use size:"+this.previewSize.width+" x "+this.previewSize.height+" wantWidth"+w+" wantHeight "+h+" model:"+Build.MODEL :"find camera  size is error. return null");

			if(previewSize!=null)
			{
				if(previewSize.width>0 && previewSize.height>0)
		    		{
		    			 previewWidth=previewSize.width;
		    			 previewHeight=previewSize.height;
						 params.setPreviewSize(previewSize.width,previewSize.height);
						 camera.setParameters(params);
		    		}
			}
	   }catch(Exception e)
		    {
		    	 // Reached on any exception in the selection above, for example setParameters
		    	 // rejecting the size. The 720P selector is then applied once; a failure in this
		    	 // block propagates to the caller.
		    	 LSOLog.d("switch to select camera 720P size....");
				 this.previewSize=selectPreviewSize(w, h,supportedPictureSizes);
				if(previewSize !=null)
				{
					if(previewSize.width>0 && previewSize.height>0)
		    		{
		    			 previewWidth=previewSize.width;
		    			 previewHeight=previewSize.height;
						 params.setPreviewSize(previewSize.width,previewSize.height);
						 camera.setParameters(params);
		    		}
				}
				return;
		    }
	}

	/**
	 * Synchronized on this, the same monitor restart holds while reopening the camera. Drawing
	 * happens only when no switch is in progress and a frame has arrived; otherwise the previous
	 * FrameBuffer content is returned unchanged. The TextureFilter is built lazily with the
	 * current facing, and because startPreview discards it, the first draw after a start or switch
	 * rebuilds it for the new camera.
	 */
	protected final int drawFrame() {
		synchronized (this) {
			if (!switching && frameReady) // 切换摄像头的时候不绘制.
			{
				if(textureFilter==null)
				{
					textureFilter = new TextureFilter(textureIds[0],isFrontCamera(),wantWidth,wantHeight);
					textureFilter.init();
				}
				
				frameBuffer.bind();
				textureFilter.draw();
				// Rebinds framebuffer 0 so that later drawing by other layers does not land in
				// this camera's FrameBuffer.
				GlUtils.bindFrameBuffer(0); // 取消frameBuffer的使用.
			}
			return frameBuffer.getTextureId();
		}
	}
	/**
	 * 切换前后摄像头
	 */
	protected final void switchCamera() {
		// Going from back to front happens only when front is supported; otherwise only a warning
		// is logged and nothing changes. Going from front to back always restarts.
		if (cameraFacing == CameraInfo.CAMERA_FACING_BACK){
			
			if(LSOCameraRunnable.isSupportFrontCamera())
			{
				cameraFacing= CameraInfo.CAMERA_FACING_FRONT;
				restart();
			}else{
				LSOLog.w("not support front camera. no work");
			}
			
		}else{
			cameraFacing=CameraInfo.CAMERA_FACING_BACK;
			restart();
		}
	}
	/**
	 * 暂停摄像头采集数据.
	 */
	public final void pause() {
		// Acts only while previewing. When preview never started, paused stays false, so a later
		// resume returns true without reopening anything.
		if (this.paused == false) {
			if (this.previewing.get() == true) {

				this.releaseCamera();
				this.previewing.set(false);
				this.paused = true;
				this.textureId = -1;
			}
		}

	}
	/**
	 * 恢复摄像头采集数据.
	 * @return
	 */
	public final boolean resume() {
		// Returns true immediately when not paused. Otherwise it reopens the camera if needed,
		// reconfigures it and restarts the preview. Errors from configuring or starting are
		// printed and still count as success; false is returned only when the camera could not be
		// opened.
		if (this.paused == false)
			return true;
		this.paused = false;

		if (this.previewing.get() == false) {

			cameraId= CameraHelper.getCameraId(context, cameraFacing);

			if (camera == null) // 如果为空.再次打开.否则使用一次的.
			{
				camera = CameraHelper.openCamera(cameraFacing);
			}

			if (camera != null) {
				try {
					this.configureCamera(CameraInstance2.DEFAULT_FPS);
					startPreview();

				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		} else
			return true;
		return false;
	}

	/**
	 * 是否暂停摄像头采集数据.
	 * @return
	 */
	public final boolean isPaused() {
		return this.paused;
	}
	/**
	 *  重新打开摄像头, 切换期间标识为正在切换.
	 */
	private void restart() {
		// Setting switching first stops drawFrame from drawing while the old camera is released;
		// it is cleared only after the new preview has started.
		switching = true;
		frameReady = false;
		releaseCamera();
		frameReady = false;

		paused = false;
		textureId = -1;
		
		cameraId= CameraHelper.getCameraId(context, cameraFacing);

		// Reopening under this monitor keeps drawFrame from running in the middle of the reopen.
		synchronized (this) {
			if (camera == null) // 如果为空.再次打开.否则使用一次的.
			{
				camera = CameraHelper.openCamera(cameraFacing);
			}
			try {
				this.configureCamera(CameraInstance2.DEFAULT_FPS);
				startPreview();
				switching = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 释放摄像头
	 */
	private void releaseCamera() {

		if (this.camera != null) {
			CameraHelper.releaseCamera();
			// Clearing the handle is what makes resume and restart open the camera again.
			camera = null;

			LSOLog.d("CameraInstance  released...");
		}
		this.previewing.set(false);
	}
	/**
	 * 释放摄像头的引用
	 */
	protected final void release() {
		this.releaseCamera();
		if (this.frameBuffer != null) {
			frameBuffer.release();
			frameBuffer = null;
		}

		if (this.textureId != -1) {
			GlUtils.deleteTextures(1, new int[] {this.textureId});
		}

		this.textureId = -1;

		this.paused = false;
	}
	/**
	 * 开始数据预览
	 * @throws Exception
	 */
	private void startPreview() throws Exception {
		// Dropping the filter makes drawFrame rebuild it with the facing in effect now. The camera
		// must be open and initTexture must already have created surfaceTexture.
		if (textureFilter != null) {
			textureFilter.release();
			textureFilter = null;
		}

		camera.setPreviewTexture(surfaceTexture);
		camera.setPreviewCallback(this);
		CameraHelper.startPreview();
		previewing.set(true);

		if (textureFilter != null) {
			textureFilter.release();
			textureFilter = null;
		}
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {
	}
	/**
	 * Must run on the thread that owns the texture's GL context. It latches only when the listener
	 * has flagged a new image, so repeated calls without a new frame do nothing, and it stores the
	 * image's transform in transformMatrix.
	 */
	public final void updateTexture() { // 相当和onFrameAvailable(),当他为true后,就可以update.
		if (surfaceTexture != null && frameAvailable.get()) {
			surfaceTexture.updateTexImage();
			surfaceTexture.getTransformMatrix(transformMatrix);
			frameAvailable.set(false);
		}
	}
}
