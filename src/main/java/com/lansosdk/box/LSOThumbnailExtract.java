package com.lansosdk.box;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 用于提取视频中的缩略图.
 * 
 * 需要用,
 * @setOnBridaTixSDKErrorListener(l) 设置错误接口.
 * @setOnBridaTixSDKThumbnailBitmapListener 设置anner结果提取接口
 */
public class LSOThumbnailExtract implements Runnable {

	private final int msgBitmap = 2;
	private final int msgCompleted = 3;
	private final int msgError = 4;
	final class ResultHandler extends Handler {
		private LSOThumbnailExtract layer;

		ResultHandler(LSOThumbnailExtract anner, Looper looper) {
			super(looper);
			layer = anner;
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgBitmap:
				if (layer.bitmapListener != null) {
					layer.bitmapListener.onThumbnailBitmap((Bitmap) msg.obj);
				}
				break;
			case msgCompleted:
				if (layer.bitmapListener != null) {
					layer.bitmapListener.onCompleted(true);
				}
				break;
			case msgError:
				layer.doOnErrorListener(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	private BoxMediaInfo mediaInfo;//获取文件的时长, 宽度, 高度等信息.
	
	private MediaExtractor extractor;
	private MediaCodec codec;
	private FrameSink frameSink;
	private String sourcePath;
	private long frameIntervalUs=1000*1000;
	private long nextSampleUs;
	private long lastSeekUs=-1;
	private int timeoutUs=10000;
	private long durationUs;

	private int thumbWidth =-1;//缩略图的尺寸,在构造函数中配置.
	private int thumbHeight =-1;

	private ResultHandler handler;
	AtomicBoolean running =new AtomicBoolean(false);
	private  boolean codecStarted;

	private final Object lock = new Object();
	private volatile boolean signaled=false;
	
	OnBridaTixSDKThumbnailBitmapListener bitmapListener=null;
	public void setOnBridaTixSDKThumbnailBitmapListener(OnBridaTixSDKThumbnailBitmapListener l){
		bitmapListener =l;
	}
	private OnBridaTixSDKErrorListener errorListener=null;
	public void setOnBridaTixSDKErrorListener(OnBridaTixSDKErrorListener l){
		errorListener =l;
	}

	private long thumbnailCount=0;
	int  extractedCount=0;  //已经提取的.
	
	/** @hide **/
	public long getDurationUs() {
		return durationUs;
	}
	/** @hide **/
	public int  getThumbnailWidth(){
		return thumbWidth ;
	}
	/** @hide **/
	public int  getThumbnailHeight(){
		return thumbHeight;
	}
	public void setScaleSize(int w,int h){
		if(w >0 && h>0 ){
			if(!running.get()) {
				thumbWidth = w;
				thumbHeight = h;
			}
		}
	}
	
	@Override
	public void run() {
			try {
				if(!running.get()) {
					extractor = new MediaExtractor();
					extractor.setDataSource(sourcePath);
					int trackIndex = findVideoTrack(extractor);
					if (trackIndex < 0) {
						LSOLog.e("file is not video file!" + sourcePath);
						sendErrorCode(1209);
					} else {
						extractor.selectTrack(trackIndex);
						MediaFormat mediaFormat = extractor.getTrackFormat(trackIndex);
						durationUs = mediaFormat.getLong(MediaFormat.KEY_DURATION);
						frameSink = new FrameSink(this, thumbWidth, thumbHeight,(int)mediaInfo.vRotateAngle);
						codec = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
						codec.configure(mediaFormat, frameSink.surface, null, 0);
						codec.start();
						codecStarted=true;
						running.set(true);

						signalWaiters();

						decodeFrames(extractor, codec, frameSink);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendErrorCode(1200);
			}finally {
				// If fewer thumbnails came out than requested, the last bitmap is sent again so
				// the listener still receives count images.
				if( extractedCount<thumbnailCount &&  lastBitmap!=null  && bitmapListener!=null ){
					//如果生成后的个数,小于生成前,则用最后一个填充. 用于解决由于是起始黑屏还是什么情况,而没有生成足够图片的问题,
					int add_need=(int) (thumbnailCount - extractedCount);
					for(int i=0;i<add_need;i++){
						sendBitmap(lastBitmap,0);
					}
				}
				running.set(false);
				if(frameSink!=null){
					frameSink.release();
					frameSink=null;
				}
				if(codec != null) {
					if (codecStarted) {
						codec.stop();
						codecStarted = false;
					}
					codec.release();
					codec = null;
				}
				if (extractor != null) {
					extractor.release();
					extractor = null;
				}
				
				sendCompleted();	
				signalWaiters();
				
			}
	}
	
	public boolean hasAudio() {
		return mediaInfo.hasAudio();
	}
	

	public LSOThumbnailExtract(String path, int count)  throws Exception{
		sourcePath = path;
		
		// Results go to the calling thread's looper, or to the main looper if the caller has none.
		Looper myLooper = Looper.myLooper();
		if (myLooper != null) {
			handler = new ResultHandler(this, myLooper);
		} else {     
			myLooper = Looper.getMainLooper();  //使用主线程的Looper
			if(myLooper !=null) {
				handler = new ResultHandler(this, myLooper);
			}else{ 
				LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
			}
		}
		
		mediaInfo=new BoxMediaInfo(path);
		if(mediaInfo.prepare() && mediaInfo.hasVideo() && count>0){
			
		}else{//只处理有视频数据的.
			throw new Exception("LSOThumbnailExtract error. file error :"+path);
		}
		thumbWidth =-1;
		thumbHeight=-1;
		Vec2 size = MediaUtils.fitSize(new Vec2(mediaInfo.getWidth(), mediaInfo.getHeight()), new Vec2(192, 192));
				 
		thumbWidth = (int) size.first;
		thumbHeight = (int) size.second;
		
		// Fitted inside 192x192 and then aligned, so the size can differ a little from the true
		// aspect ratio.
		thumbWidth=MediaUtils.alignSize(thumbWidth);
		thumbHeight=MediaUtils.alignSize(thumbHeight);
		LSOLog.d("comp size  width x height is :"+ thumbWidth +" x "+thumbHeight );
		
		durationUs=mediaInfo.getDurationUs();
		thumbnailCount=count;
		extractedCount=0;
		// Spacing between thumbnails. For example, a 10 s video with count 5 gives 2,000,000 µs.
		// count is checked above to be greater than 0.
		frameIntervalUs=durationUs/thumbnailCount;
	}
	
	public void release(){
		stop();
	}

	/**
	 * Waits up to 3 s for the decode thread to signal that it has stopped.
	 */
	public void stop(){
		if(running.get())
		{
			running.set(false);
			signaled =false;
			synchronized (lock) {
					try {
						lock.wait(3000);
					} catch (InterruptedException ignored) {}
			}
		}
		running.set(false);
	}
	
	private void signalWaiters() {
		synchronized (lock) {
			signaled = true;
			lock.notify();
		}
	}

	public void start(){
		if(!running.get()){
			new Thread(this).start();
		}
	}

    final void sendBitmap(Bitmap bitmap,long timeUS){
    	if (handler != null) {
    		Message m = handler.obtainMessage(msgBitmap);
			m.obj = bitmap;
			long timeUs=timeUS;
			// A 64-bit timestamp is split across arg1 (high bits) and arg2 (low bits).
			m.arg1 = (int) (timeUs >> 32);
			m.arg2 = (int) timeUs;
			handler.sendMessage(m);
		}
    }
	public void sendCompleted(){
		if (handler != null) {
			Message m = handler.obtainMessage(msgCompleted);
			handler.sendMessage(m);
		}
	}
	private void sendErrorCode(int code){
		if (handler != null) {
    		Message m = handler.obtainMessage(msgError);
    		m.arg1=code;
    		handler.sendMessage(m);
    	}
	}

	/**  从文件中查找 视频轨道 **/
	private static int findVideoTrack(MediaExtractor videoExtractor){
		int numTracks = videoExtractor.getTrackCount();
		for (int i = 0; i < numTracks; ++i) {
			MediaFormat format = videoExtractor.getTrackFormat(i);
			final String mime = format.getString(MediaFormat.KEY_MIME);
			if(mime.startsWith("video/")){
				return i;
			}
		}
		return -1;
	}
	/**
	 * 解码, 提取.
	 * @param extractor
	 * @param decoder
	 * @param frameSink
	 */
	private void decodeFrames(MediaExtractor extractor, MediaCodec decoder, FrameSink frameSink) throws Exception{
		final ByteBuffer[] buffers = decoder.getInputBuffers();

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

		while (running.get()) {
			if (!inputEnded && running.get()) {
				// Seeks to the previous sync frame before each new sample time. The flush drops
				// decoder state left over from the old position.
				if(nextSampleUs!=0 && lastSeekUs !=nextSampleUs ){
					extractor.seekTo(nextSampleUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC); 
					decoder.flush();
					lastSeekUs = nextSampleUs;
				}
				
				int inIndex = codec.dequeueInputBuffer(10000);
				if (inIndex >=  0) {
					ByteBuffer buffer = buffers[inIndex];
					int sampleSize = extractor.readSampleData(buffer, 0);
					if (sampleSize < 0) {
						// We shouldn't stop the playback at this point, just pass the EOS
						// flag to framePool, we will get it again from the dequeueOutputBuffer
						codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						inputEnded = true;
					} else {
						long sampleTime = extractor.getSampleTime();
						int sampleFlags = extractor.getSampleFlags();
						codec.queueInputBuffer(inIndex, 0, sampleSize, sampleTime, extractor.getSampleFlags());
						extractor.advance();
					}
				}
			}

			if (running.get()) {
				int outIndex = decoder.dequeueOutputBuffer(info, timeoutUs);
				if (outIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
					switch (outIndex) {
					case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
						LSOLog.e("framePool output buffers changed");
						break;
					}
					case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
						decoder.getOutputFormat();
						break;
					}
					default: {
						if (0 > outIndex) {
							LSOLog.e("framePool.dequeueOutputBuffer: " + outIndex);
							break;
						}
						if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
							running.set(false);
						} else if (running.get()) {
							boolean doRender = info.size != 0;
							decoder.releaseOutputBuffer(outIndex, doRender);
							if (doRender && running.get()) {
								if(frameSink.isFrameAvailable()){
									frameSink.updateTexImage();
									frameSink.extractBitmap(info.presentationTimeUs);
								}
							}
						}

						// Moves forward one interval for each output buffer. Decoding stops once
						// the next time passes one second before the end.
						nextSampleUs += frameIntervalUs;
						//减去1秒,要对最后的文件做下特殊处理.
						if( !(nextSampleUs <=durationUs-1000*1000) ){
							running.set(false);
						}
					}
					}
				}
				else if(this.inputEnded){
					// After end of input, waiting for output is limited to about 20 ms, after
					// which decoding stops.
					if(this.stallStartMs ==0) {
						this.stallStartMs=System.currentTimeMillis();
					}else if (System.currentTimeMillis() - this.stallStartMs <= 20) {
						//do nothing
					}else{//超时
						running.set(false);
					}
				}
				
			}
		}

		if (running.get()) {
			frameSink.extractBitmap(info.presentationTimeUs);
		}
		running.set(false);
	}
	public int getWidth(){
		return mediaInfo.getWidth();
	}
	public int getHeight(){
		return mediaInfo.getHeight();
	}
	/**
	 * 得到最后转换成功的bitmap.
	 */
	Bitmap lastBitmap=null;
	private long stallStartMs=0; //输入结束后, 开始等待输出的时间.
	private boolean inputEnded=false;
	public void doOnErrorListener(int error){
		if (errorListener !=null) {
			errorListener.onBridaTixSDKError(error);
		}
	}

}
