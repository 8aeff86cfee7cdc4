/*
 * Renders NV12 frames to an offscreen EGL surface at the output size and hands the read-back
 * pixels to an AeFrameCache. pushFrame fills a three-slot ring buffer. start creates and starts
 * the cache, then starts a render thread whose run sets up EGL and a GlLayer, then draws each
 * queued frame with the current tint and reads it back. Scale, position and setRotation's angle
 * are read only when run begins, while tint is read for every frame. readFrame serves cached
 * frames by time.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * nv12的处理器
 */
final public class Nv12Processor implements Runnable {
	
	
	private final Object lock = new Object();
	private FrameReader nv12Buffer = null;
	private AtomicBoolean running = new AtomicBoolean(false);
	private AtomicBoolean finished = new AtomicBoolean(false);// 是否结束处理.
	private int rotationAngle = 0;

	private int scaleType = ScaleType.FIT;

	private float tintRed = 0;
	private float tintGreen = 0;
	private float tintBlue = 0;
	private float tintAlpha = 1f;
	
	
	private int baseRotation = 0;
	private byte[] nv12Data = null;

	private int sourceWidth;
	private int sourceHeight;
	private int outputWidth;
	private int outputHeight;
	
	private FrameRingBuffer frameBuffer;
	private AtomicBoolean stopRequested = new AtomicBoolean(false);
	private long lastTimestamp = 0;
	
	
	
	/**
	 * 0 means no custom size; run then uses fill scaling unless FIT is chosen.
	 */
	private int scaleWidth=0;
	private int scaleHeight=0;
	
	/**
	 * -1 means unset; run then centres the layer.
	 */
	private int positionX=-1;
	private int positionY=-1;
	

	AeFrameCache frameCache;
	public Nv12Processor(int inputWidth, int inputHeight, int rotation, int oWidth, int oHeight) {
		sourceWidth = inputWidth;
		sourceHeight = inputHeight;
		baseRotation = rotation;
		rotationAngle = baseRotation;
		
		outputWidth = oWidth;
		outputHeight = oHeight;

		int frameSize = inputWidth * inputHeight * 3 / 2;
		frameBuffer = new FrameRingBuffer(frameSize, 3);
		finished.set(false);
		
		
		scaleWidth=0;
		scaleHeight=0;
		
		positionX=-1;
		positionY=-1;
	}

	/**
	 * 开始执行更新.
	 */
	public final void start() {
		if (!running.get() && !finished.get()) {
			running.set(true);
			// The output size is aligned first, because both the cache and the render surface are
			// sized from it.
			outputWidth= MediaUtils.alignSize(outputWidth);
			outputHeight= MediaUtils.alignSize(outputHeight);
			int pboSize = FrameReader.getRowBytes(outputWidth) * outputHeight;
			frameCache = new AeFrameCache(outputWidth,outputHeight,pboSize);
			frameCache.start();
			new Thread(this).start();
		}
	}

	public final void setScaleType(int scaleType) {
		this.scaleType = scaleType;
	}
	public final void setScaleSize(int w,int h){
		this.scaleHeight = h;			
		this.scaleWidth = w;		
	}
	/**
	 * 写入帧数据到循环缓冲区
	 */
	public final void pushFrame(byte[] nv12Data, long timestamp) {
		// Waits in 10 ms steps while the buffer is full; after stop clears running, the frame is
		// dropped if no slot has freed.
		while (!frameBuffer.canWrite() && running.get()) {
			MediaUtils.sleep(10);
		}
		
		if (frameBuffer.canWrite())
			frameBuffer.writeWithFlags(nv12Data, timestamp, 0);
	}

	// 读取frameCache的bitmap数据.
	public synchronized final boolean readFrame(Bitmap bitmap, long timeUs) {
		if (frameCache != null)
			return frameCache.readFrame(bitmap, timeUs);
		else
			return false;
	}

	/**
	 * 请求停止
	 */
	public final void requestStop() {
		stopRequested.set(true);
	}

	/**
	 * RGB and alpha are all scaled to 0..1.
	 */
	public final void setTintColor(int coloer) {
		
		int r = Color.red(coloer);
		int g = Color.green(coloer);
		int b = Color.blue(coloer);
		int a = Color.alpha(coloer);	
		// For 0x80FF0000 this gives red 1.0, green and blue 0, and alpha about 0.502.
		tintRed = r/255.0f;
		tintGreen = g/255.0f;
		tintBlue = b/255.0f;	
		tintAlpha = a/255.0f;
	}
	
	
	
	public final void setPosition(int px, int py) {
		positionX = px;
		positionY=py;
	}
	/**
	 * 直接请求停止.
	 */
	public final void stop() {	
		// If run has already ended, the cache is finished here; otherwise clearing running ends
		// the loop and run finishes the cache.
		if(finished.get() && frameCache!=null){
			frameCache.finish();
		}
		running.set(false);		
	}

	/**
	 * 设置OpenGl的显示角度.
	 */
	public final void setRotation(int a) {
		rotationAngle = baseRotation+ a;
		
		// Wraps once: base 90 plus 300 gives 390, stored as 30; exactly 360 stays 360.
		if(rotationAngle>360){
			rotationAngle-=360;
		}
		
	}

	private void readFromPbo() {
		if (nv12Buffer.readPixels(nv12Data)) {
			// Uses lastTimestamp, which run updates only after this call, so each frame is stored
			// with the time of the frame drawn before it, and 0 for the first.
			frameCache.pushFrame(nv12Data, lastTimestamp);
		} else {
			LSOLog.w("read frame from pbo error. not ready.");
		}
	}

	@Override
	public final void run() {
		try {
			EglCore2 egl = new EglCore2();
			
			egl.initPbuffer(outputWidth, outputHeight);// 最终的大小.
			egl.makeCurrent();
			running.set(true);
			GlViewport.setSize(outputWidth, outputHeight);
			GlViewport.apply();
			
			nv12Buffer = new FrameReader(outputWidth, outputHeight);
			nv12Data = new byte[FrameReader.getRowBytes(outputWidth) * outputHeight];

			int ow = sourceWidth;
			int oh = sourceHeight;
			// For a quarter turn the source width and height swap before the scale is computed.
			if (rotationAngle == 90 || rotationAngle == 270) { //根据角度旋转.
				ow = sourceHeight;
				oh = sourceWidth;
			}
			GlLayer bitmapLayer = new GlLayer(sourceWidth,sourceHeight,rotationAngle,outputWidth, outputHeight);
			bitmapLayer.init();
			
			Vec2 scaleValue;
			if (scaleType == ScaleType.FIT) {
				scaleValue = MediaUtils.scaleToFit(ow, oh, outputWidth, outputHeight);

			} else if (scaleType == ScaleType.FILL || scaleWidth==0 || scaleHeight==0){
				scaleValue = MediaUtils.scaleToFill(ow, oh, outputWidth, outputHeight);
			}else{
				 scaleValue = new Vec2(scaleWidth,scaleHeight);
			}
			bitmapLayer.setScaledValue(scaleValue.first, scaleValue.second);
			
			if(positionX!=-1 && positionY!=-1){
				// Y is flipped to count from the bottom: with a height of 720, py 100 becomes 620.
				bitmapLayer.setPosition(positionX, (outputHeight-positionY));
			}else{         //默认居中.
				bitmapLayer.setPosition(outputWidth / 2.0f, outputHeight / 2.0f);	
			}
			
			
			while (running.get()) {
				if (frameBuffer.canRead()) {

					FrameBufferEntry entry = frameBuffer.readFrame();
					bitmapLayer.updateFrame(entry.primaryData,baseRotation);// 增加旋转角度,进行合成.

					if(LayerShader.beginFrame(tintRed,tintGreen,tintBlue,tintAlpha,4)==false){
						return;
					}
					
					frameBuffer.releaseFrame();
					bitmapLayer.draw();
					bitmapLayer.finishDraw();
					LayerShader.endFrame();
					readFromPbo();
					lastTimestamp = entry.timestamp;
				} else if (stopRequested.get()) {
					break;
				} else {
					MediaUtils.sleep(12);
				}

			}

			// If running is still set, the loop left on requestStop: one more read-back pushes the
			// last frame's time, then the cache drains. Otherwise stop was called and the cache is
			// finished.
			if (running.get()) {
				readFromPbo();
				frameCache.requestStop();
			} else {
				frameCache.finish();
			}

			finished.set(true);	
			bitmapLayer.release();			
			egl.releaseEgl();
			running.set(false);

		} catch (Exception e) {
			e.printStackTrace();
			LSOLog.e("NV12 process run is error!!!", e);
		}
	}
}
