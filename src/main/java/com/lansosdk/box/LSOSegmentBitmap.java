/*
 * Turns one image file into a Bitmap by drawing it once, with an optional filter, into an
 * off-screen EGL pbuffer on a worker thread and reading the pixels back. getInstance allows one
 * instance at a time, and the static reference is cleared when a run ends or fails. Set the
 * filter, size and listener before start(). start() runs run() on a new thread and blocks in
 * waitFrame until run() calls signalFrame after EGL setup or on an exception. A second signal
 * after delivery releases stop() or waitForFinish(). JPEG and HEIC inputs are first checked for
 * EXIF rotation and oversize, and may be pre-processed by BitmapFiltersGetter.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class LSOSegmentBitmap implements Runnable {
	private boolean ready;
	private boolean running;
	private EglCore2 renderer;
	private final Object lock = new Object();
	private volatile boolean frameReady = false;
	private PixelReader pixelReader = null;
	private IntBuffer pixelBuffer;
	private int scaleWidth = 0;
	private int scaleHeight = 0;
	private String path;
	private OnSegmentBitmapListener listener = null;
	/**
	 * Filled from EXIF tags, or from a full decode when those are missing or zero.
	 */
	private int imageWidth;//图片的长宽
	private int imageHeight;

	private LanSongFilter filter = null;
	Bitmap bitmap;

	private static LSOSegmentBitmap instance;

	private LSOSegmentBitmap(String imgpath) {
		ready = false;
		running = false;
		path = imgpath;
	}

	/**
	 * 查找一个jpg文件的exif信息中的旋转角度.
	 */
	private int readExifRotation(String fileName) {
		// Maps the EXIF orientation to 0, 90, 180 or 270 and fills imageWidth/imageHeight as a
		// side effect. The fallback decode is stored in the bitmap field, and run() reuses it
		// instead of decoding the file again.
		int rotation = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (exif != null) {
			final String width = exif.getAttribute("ImageWidth");
			final String height = exif.getAttribute("ImageLength");
			// Missing EXIF tags leave the size at zero, which the decode fallback below handles.
			if (width != null && height != null) {
				imageWidth = Integer.parseInt(width);
				imageHeight = Integer.parseInt(height);
			}
			int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			switch (o) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			default:
				rotation = 0;
				break;
			}
		}
		//如果上面获取图片宽度和高度失败,使用这个方法.
		if(imageWidth==0 || imageHeight ==0){
			LSOLog.e("getImageInfoFromExif error. ");
			
			bitmap = BitmapFactory.decodeFile(path);
			imageWidth = (int) (bitmap.getWidth());
			imageHeight = (int) (bitmap.getHeight());
		}
 
		return rotation;
	}

	/**
	 * Blocks until signalFrame; interrupts are swallowed and the loop keeps waiting.
	 */
	private void waitFrame() {
		// Cleared after waiting so each signal ends exactly one wait, even if sent before this call.
		synchronized (lock) {
			while (!frameReady) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// ignored
				}
			}
			frameReady = false;
		}
	}

	/**
	 * notify wakes a single waiter; only one thread is expected to be blocked in waitFrame at a
	 * time.
	 */
	private void signalFrame() {
		synchronized (lock) {
			frameReady = true;
			lock.notify();
		}
	}

	/**
	 * Sizes the Bitmap from scaleWidth/scaleHeight, so the reader must have been created with the
	 * same size; returns null when the reader yields no buffer.
	 */
	private Bitmap readFrameBitmap() {
		ByteBuffer b = pixelReader.readPixels();
		if (b != null) {
			Bitmap bitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888);
			// ByteBuffer必须从头读取数据.
			b.rewind();
			bitmap.copyPixelsFromBuffer(b);
			return bitmap;
		} else {
			return null;
		}
	}

	/**
	 * 获取LSOSegmentBitmap实例,分割图片.
	 * 
	 * @throws Exception 
	 */
	public static LSOSegmentBitmap getInstance(Context context, String imgpath) throws Exception {
		// A second call before the first run finishes throws; the instance is cleared when a run
		// ends.
		if (instance == null) {
			instance = new LSOSegmentBitmap(imgpath);
		}else{
			LSOLog.e("getInstance error. TLAPISegmentBitmap is running...");
			throw new Exception("getInstance error. TLAPISegmentBitmap is running. :");
		}
		return instance;
	}

	public boolean isRunning() {
		return running;
	}
	
	public void release() {
		stop();
	}

	@Override
	public void run() {
		try {
			// Only jpg, jpeg and heic suffixes, in any case, take the EXIF path; other formats go
			// straight to the plain decode.
			String lastPath = MediaUtils.getFileSuffix(path);
			
			if ("jpg".equalsIgnoreCase(lastPath) || "JPEG".equalsIgnoreCase(lastPath) || "heic".equalsIgnoreCase(lastPath)) {
            	int rotation = readExifRotation(path);
             	int w_h[]=new int[]{imageWidth,imageHeight};
             	
            	boolean needResize=false;
            	// A quarter turn swaps the target size: EXIF 4000x3000 with rotation 90 becomes
            	// 3000x4000.
            	if(rotation==90 || rotation==270){
            		needResize=true;
            		w_h[0]=imageHeight;
            		w_h[1]=imageWidth;
            	}	
            	
            	 // Compares the pixel count with a fixed limit: 3000x4000 = 12,000,000 exceeds
            	 // 6150400, so limitSize picks a smaller size.
            	 if(w_h[0]*w_h[1]>6150400){
   					Vec2 vec2 = MediaUtils.limitSize( new Vec2(w_h[0],w_h[1]));
   					w_h[0]= (int) vec2.first;
   					w_h[1] =(int) vec2.second;
   					needResize=true;
   				}
				if(needResize){
					// Passes 360 - rotation, so an unrotated but oversized image gets 360.
					// awaitWorker blocks until the worker finishes, and if the bitmap is still
					// null afterwards, the plain decode below runs.
					BitmapFiltersGetter bitmapFilterGetter = new BitmapFiltersGetter(path, 360 - rotation, w_h[0], w_h[1]);
					bitmapFilterGetter.setCallback(new SegmentBitmapListener(this));
					bitmapFilterGetter.startWorker();
					bitmapFilterGetter.awaitWorker();
				}
			} 
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(path);
			}

			// Locals shadow the fields here. An odd side floors both sides to a multiple of 16:
			// 1001x750 becomes 992x736 (1001/16=62, 62<<4=992).
			if (bitmap.getWidth() % 2 != 0 || bitmap.getHeight() % 2 != 0) {
				int scaleWidth = (bitmap.getWidth() / 16) << 4;
				int scaleHeight = (bitmap.getHeight() / 16) << 4;
				Bitmap scaleMap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);
				if (scaleMap != null) {
					bitmap.recycle();
				}
				bitmap = scaleMap;
			}

			// Fields set through setScaleWH win; otherwise the bitmap's own size is used.
			if (scaleHeight == 0 || scaleWidth == 0) {
				scaleWidth = (int) bitmap.getWidth();
				scaleHeight =(int) bitmap.getHeight();
			}

			scaleWidth = MediaUtils.alignSize(scaleWidth);
			scaleHeight = MediaUtils.alignSize(scaleHeight);

			// The pbuffer context is made current on this worker thread, so every later GL call in
			// run() must stay on it.
			renderer = new EglCore2();
			renderer.initPbuffer(scaleWidth, scaleHeight);
			renderer.makeCurrent();
			ready = true;
			running = true;

			// First signal: start() returns with ready already true.
			signalFrame();
			RenderTarget.setSize(scaleWidth, scaleHeight);
			RenderTarget.bind();
			pixelReader = new PixelReader(scaleWidth, scaleHeight);
			pixelBuffer = IntBuffer.allocate(scaleWidth * scaleHeight);
			
			
			BitmapLayer layer = new BitmapLayer(bitmap);
			layer.setViewAndScreenSize(scaleWidth, scaleHeight, scaleWidth, scaleHeight);
			layer.prepareRender();
			layer.setScaledValue(scaleWidth, scaleHeight);
			if (filter != null) {
				layer.setFilter(filter);
			}

			// If beginDraw returns false, the listener is never called and no second signal is
			// sent.
			if (LayerShader.beginDraw(0.0F, 0.0F, 0.0F, 0.0F, 4)) {
				layer.updateCurrentTimeUs(0);
				layer.renderFrame();
				layer.flushMatrix();
				LayerShader.endDraw();
 
				Bitmap rendererBitmap = null;
				// The glReadPixels path runs only when a listener is set.
				if (DeviceCapabilities.supportsPixelReader()) {
					rendererBitmap = readFrameBitmap();
				}else if (pixelBuffer != null && listener != null) {
					pixelBuffer.position(0);
					GlUtils.glReadPixels(0, 0, scaleWidth, scaleHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);

					rendererBitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888);

					pixelBuffer.position(0);
					rendererBitmap.copyPixelsFromBuffer(pixelBuffer);
				}
				if (DeviceCapabilities.supportsPixelReader()) {
					rendererBitmap = readFrameBitmap();
				}

				running = false;

				layer.release();
				if (renderer != null) {
					renderer.releaseEgl();
					renderer = null;
				}

				bitmap.recycle();
				bitmap = null;
				// Clears the static reference before delivery, so the listener may call
				// getInstance again.
				instance = null;
				
				if (listener != null) {
					listener.onSegmentBitmap(rendererBitmap);
				}

				// Second signal: wakes a thread blocked in stop() or waitForFinish().
				signalFrame();
			}

		} catch (Exception e) {
			// Signals so start() does not block forever; start() then returns ready, which is
			// false if the failure came before EGL setup.
			running = false;
			signalFrame();
			e.printStackTrace();
			LSOLog.e("BitmapGetFilters run is error!!!", e);
		} finally {
			// Clears the static reference only if it still points to this object.
			if (instance == this) {
				instance = null;
			}
		}
	}

	public void setFilter(LanSongFilter filter) {
		this.filter = filter;
	}

	public void setOnSegmentBitmapListener(OnSegmentBitmapListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置长和宽, 不设置, 默认是图片的实际长和宽
	 * 
	 * 注意：需要在start前调用该方法.
	 * 
	 * @param width
	 *            自定义宽度
	 * @param height
	 *            自定义高度
	 */
	public void setScaleWH(int width, int height) {
		// Ignored once running or for non-positive sizes.
		if (width > 0 && height > 0 && !running) {
			this.scaleWidth = width;
			this.scaleHeight = height;
		}
	}

	/**
	 * Without a listener no thread starts and the current ready value is returned, false on a
	 * fresh instance.
	 */
	public boolean start() {
		if (!running && listener != null) {
			new Thread(this).start();
			waitFrame();
		}
		return ready;
	}

	/**
	 * Waits for the worker's next signal when it is still running; the flag is cleared either way.
	 */
	public void stop() {
		if (running) {
			running = false;
			waitFrame();
		}
		running = false;
	}

	/**
	 * Waits once for a running worker, then calls stop(), which returns at once because running is
	 * now false.
	 */
	public void waitForFinish() {
		if (running) {
			waitFrame();
		}
		stop();
	}

}
