package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public final class GifAssetDecoder  {
	
	private MediaSource decoder;
	private int width = 0;
	private int height = 0;
	private long durationUs = 0;
	private long frameDurationUs = 0;
	private GifFrameCache frameReader;
	private AtomicBoolean released = new AtomicBoolean(false);
	protected String path = null;

	
	public GifAssetDecoder(String mediaPath) throws Exception {
		boolean supported=false;
		path=mediaPath;
		decoder = new MediaSource(path);
		if (decoder.prepare()) {
			width = decoder.getWidth();
			height = decoder.getHeight();
            // Frame duration in us from the frame rate, e.g. 25 fps gives 40000 us.
            frameDurationUs = (long)(1000000f / decoder.vFrameRate);
            durationUs = MediaUtils.getDurationUs(path);
			frameReader = new GifFrameCache(path,width,height,frameDurationUs);
			frameReader.start2(); // 启动缓存.
			supported=true;  
		}

		// The constructor throws unless prepare() succeeds, so a built decoder always has its
		// frame cache running.
		if (!supported) {
			throw new Exception("this Gif asset is error. videoPath is :" + mediaPath);
		}
	}
	
	public final int getWidth() {
		return width;
	}

	protected final synchronized boolean readFrame(long getTime, byte[] buffer) {

		 // Wraps times past the last cached pts so the GIF loops; a last pts of 0 would make this
		 // loop never end.
		 while(getTime>frameReader.getLastPts()){
		     getTime=getTime-frameReader.getLastPts();
		 }
		return frameReader.readFrame(buffer, getTime);
	}
	public final int getHeight() {
		return height;
	}
	
	public final long getDuration() {
		return durationUs;
	}
	
	/**
	 * Only the first call stops the cache; later calls return early.
	 */
	public final void release(){
		if(released.get()){
			return;
		}
		if(frameReader!=null){
			frameReader.stop();
			frameReader =null;
		}
		released.set(true);
		FileUtils.deleteFile(null);
	}
	
	@Override
	protected  final void finalize() throws Throwable {
		super.finalize();
		release();
		FileUtils.deleteFile(null);
	}

}
