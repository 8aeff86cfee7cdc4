/*
 * Decodes a video file into NV12 frames on its own thread and feeds a thinned, time-ordered subset
 * to an Nv12Processor, which renders and caches them for lookup by time. startProcessor and
 * initReader must come before start: start does nothing without a processor, and decodeLoop uses
 * the reader. getFrame maps a playback time into the clip, wrapping it when looping, and reads the
 * cached bitmap. Until decoding ends, the clip length comes from the media info; after that it is
 * the time of the last pushed frame.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AeVideoDecoder implements Runnable {
	private AtomicBoolean decoding = new AtomicBoolean(false);
	private AtomicBoolean finished = new AtomicBoolean(false);

	private final Object lock = new Object(); // 解码锁.
	private Nv12Processor processor;

	private String path;
	private VideoReader videoReader;

	private byte[] frameBuffer = null;
	private int width;
	private int height;

	private int rotation;
	/**
	 * Minimum gap between pushed frames; it is read for every decoded frame, so a change takes
	 * effect at once.
	 */
	private long frameIntervalUs = 40000;//默认是25帧率
	private AudioSource2 mediaInfo;//视频源.

	private AtomicBoolean readerReady = new AtomicBoolean(false);
	/**
	 * 是否循环播放, 循环播放意味着一值会返回数据.
	 */
	private boolean loopPlayback = true;
	/**
	 * 读取帧的范围.
	 */
	private long rangeStartUs = 0;
	private long rangeEndUs = Long.MAX_VALUE;
	private long lastFrameUs = -1;
	
	public AeVideoDecoder(AudioSource2 resolution, String filepath) {
		width = resolution.vWidth;
		height = resolution.vHeight;
		rotation = (int) resolution.vRotateAngle;
		mediaInfo = resolution;

		// NV12 takes 1.5 bytes per pixel, so 1920x1080 needs 3,110,400 bytes.
		int oneFrameSize = width * height * 3 / 2;
		frameBuffer = MediaUtils.allocateBytes(oneFrameSize); // 后面的一帧数据。

		path = filepath;
	}
	public final Bitmap getLatestBitmap(){
		return (processor!=null && processor.frameCache!=null) ?processor.frameCache.getLatestBitmap():null;
	}
	
	public final void setScaleType(int type){
		if(processor!=null){
			processor.setScaleType(type);
		}
	}
	
	public final void startProcessor(int outputWidth,int ouputHeight){
		if (processor == null) {
			processor = new Nv12Processor(width, height, rotation,outputWidth,ouputHeight);
			processor.start();  //启动线程.
		}
	}

	/**
	 * 设置讯插帧.
	 * @param us 帧间隔, 单位:微秒
	 */
	public final void setFrameInterval(long us){
		frameIntervalUs = us;//默认0.04s
	}
	
	/**
	 * 设置起止时间.单位:微秒
	 */
	public final void setRange(long start,long end){
		rangeStartUs = start;
		rangeEndUs = end;
		if(videoReader!=null){
			videoReader.setRange(rangeStartUs, rangeEndUs);
		}
	}
	/**
	 * 是否循环播放.
	 */
	public final void setLoopPlayback(boolean loop){
		loopPlayback = loop;
	}
	
	/**
	 * 设置帧文件的时候, 本获得时间小于文件时间, 以及设置播放完成后,是否循环播放.
	 */
	public final synchronized boolean getFrame(Bitmap bitmap, long videoTimeUS) {
		if (processor != null ) {
			long duration = getDurationUs();
			if(videoTimeUS>duration){
				// With a duration of 10,000,000, a request of 23,500,000 wraps to 3,500,000;
				// without looping, or with no positive duration, the request is refused.
				if(loopPlayback && duration>0){
					// Only entered with a positive duration, so this loop ends.
					while(videoTimeUS>duration){
						videoTimeUS-=duration;
					}
					if(videoTimeUS<0){
						videoTimeUS=0;
					}
				}else{
					return false;
				}
			}
			return processor.readFrame(bitmap, videoTimeUS);
		} else {
			return false;
		}
	}

	
	public final void setRotation(int rotate){
		if(processor!=null){
			processor.setRotation(rotate);
		}
	}
	
	public final void setScaleSize(int w,int h){
		if(processor!=null){
			processor.setScaleSize(w,h);
		}
	}
	
	public final boolean initReader() {
		videoReader = new VideoReader(path,width,height, mediaInfo.vPixelFmt==null? true:false);
		// Applies any range that was set before the reader existed.
		videoReader.setRange(rangeStartUs, rangeEndUs);
		return true;
	}

	private long getDurationUs(){
		return readerReady.get() ? lastFrameUs : mediaInfo.getDurationUs();
	}
	/**
	 * 返回当前时间是不是超过了视频的最大时间.
	 */
	public final synchronized boolean isBeyondRange(long timeUs){
		
		long duration = getDurationUs();
		// Only a non-looping decoder can be out of range, since getFrame wraps the times of a
		// looping one.
		if(!loopPlayback && timeUs>duration){
			return true;   //超过范围且不循环,就返回true.
		}else{
			return false;
		}
		
	}
	public final void start() {
		// Starts at most once; finished stays set after stop, so a stopped decoder is never
		// relaunched.
		if (!decoding.get() && !finished.get() && processor != null) {
			decoding.set(true);
			new Thread(this).start();
		}
	}
	
	
	/**
	* 设置颜色
	*/
	public final void setTintColor(int color) {	
		if(processor!=null){
			processor.setTintColor(color);
		}
	}

	/**
	 * 
	 * @param px 图层所在的像素位置X , 单位:像数(pixel)
	 * @param py 图层所在的像素位置Y
	 */
	public final void setPosition(int px, int py) {
		if(processor!=null){
			processor.setPosition(px, py);
		}
	}
	
	
	/**
	 * 停止掉线程.
	 */
	public final void stop() {
		finished.set(true);
		decoding.set(false);
		if (processor != null) {
			processor.stop();	
		}
		frameBuffer = null;
	}

	
	public final void setRotationAngle(int r) {
		if(processor!=null){
			processor.setRotation(r);
		}
	}

	/**
	 * MP4解码线程
	 */
	private void decodeLoop() throws Exception {
		readerReady.set(false);
		// Kept in a local, so stop nulling frameBuffer does not affect a loop already running.
		byte[] buffer = frameBuffer;
		videoReader.prepare(buffer);
		while (decoding.get() && !videoReader.isEnd()) { // 还没解码完成.不需要返回.
			long frameTimeUs = videoReader.decodeFrame(buffer);
			if (frameTimeUs <= lastFrameUs) // 解码的时间要在上次时间之后,因为解码时PTS很乱.
				continue;
			if(frameTimeUs>rangeEndUs) {//超出指定时间,退出循环.
				break;
			}
			// The first frame is always kept; later ones only if more than frameIntervalUs after
			// the last pushed frame.
			if (lastFrameUs < 0 || frameTimeUs > lastFrameUs + frameIntervalUs) {
				// With a 30 fps source (33,333 µs apart) and the default 40,000 µs gap, frames at
				// 0, 66,666, 133,333 and so on are pushed, which halves the rate.
				processor.pushFrame(buffer,frameTimeUs);
				lastFrameUs = frameTimeUs;
			}
		}

		videoReader.release();
		
		// If decoding is still set, the reader simply ran out and the processor may drain its
		// buffer; after stop, the processor is halted at once.
		if (decoding.get()) {
			processor.requestStop();
		} else {
			processor.stop();
		}
		// From here on, getDurationUs reports the time of the last pushed frame.
		readerReady.set(true);
		decoding.set(false);
		LSOLog.d("AE video framePool is finish...");
		synchronized (lock) {
			done = true;
			lock.notify();
		}
	}

	private volatile boolean done = false;

	@Override
	public final void run() {

		try {
			decodeLoop();
		} catch (Exception e) {
			e.printStackTrace();
			LSOLog.e("AE Decoder error", e);
		}
	}
}
