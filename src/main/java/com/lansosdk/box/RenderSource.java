/*
 * Wraps one media file as a frame source shared by reference count. prepare inspects the video and
 * takes one of two paths. On the first, a ConvertMeta is registered with this object as its
 * listener; FrameRequests passed to onFrame(FrameRequest) go into cache, read by getCachedFrame or
 * getNearestFrame. On the second, a VideoDecoder delivers bitmaps through OwnerListener into
 * frames, and they are pushed to registered listeners. retain and release count users. The last
 * release frees the decoder, writer, converter, cached bitmaps and their files, and sets released,
 * after which frame callbacks and finish do nothing.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 视频源: 读取视频信息, 转换或解码视频帧并缓存.
 */
final class RenderSource implements FrameCallback,FrameListener2{

    //-------------------video info---------------------
    /**
     * 视频宽度
     */
	private int width;
    /**
     * 视频高度
     */
	private int height;
    /**
     * 系统录制时旋转角度
     */
	private int rotation;
    /**
     * 文件路径
     */
    private String filePath;
    /**
     * 文件时长
     */
    private long durationUs;

	/**
	 * Probe data this source was built from; its filePath is the key ExportStateManager matches
	 * on.
	 */
	protected AudioSource2 info;
	
	private AtomicBoolean ready =new AtomicBoolean(false);

	/**
	 * listeners and frames are guarded by the frames monitor; stored frames are replayed to each
	 * listener added later.
	 */
	List<FrameCallback> listeners = new ArrayList<>();
	VideoDecoder decoder = null;
	private ConvertMeta converter = null;

    private AtomicBoolean finished = new AtomicBoolean(false);
	List<FrameRequest> frames = new ArrayList<>();
    private List<FrameRequest> cache = new ArrayList<>();//解码时的帧缓存

	/**
	 * Timestamp of the FrameRequest most recently added to cache; lookups for later times return
	 * null.
	 */
	private long lastFrameTime = 0;
    /**
     * Number of retain calls minus release calls; prepare converts when it exceeds 2, and release
     * frees everything once it is 0 or below.
     */
    private AtomicInteger refCount = new AtomicInteger(0);
    private ConvertMeta writer;

    /**
     * Set once by the final release; both onFrame methods and finish check it.
     */
    AtomicBoolean released =new AtomicBoolean(false);

	public RenderSource(AudioSource2 v){

        // Size, rotation and duration start from the probe; checkVideoFile may overwrite them with
        // the extractor's values.
        filePath = v.filePath;
		ready.set(false);
		this.info = v;

        durationUs= v.getDurationUs();
        width= v.vWidth;
        height=v.vHeight;
        rotation=(int)v.vRotateAngle;
	}
	
	/**
	 * Returns the index of the first track whose MIME type starts with video/, or -1 when there is
	 * none.
	 */
	private static int findVideoTrack(MediaExtractor extractor){
        final int N = extractor.getTrackCount();
        for (int i = 0; i < N; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);

            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
	}

    /**
     * 读取视频信息并检查关键帧间隔, 返回true表示需要转换.
     */
	private boolean checkVideoFile(String path){
		
		MediaExtractor extractor=new MediaExtractor();
		try {
			extractor.setDataSource(path);
			
			int idx2=findVideoTrack(extractor);
			if(idx2<0){
				// the extractor reads no track: the probe's values (AudioSource2, set in the constructor) stand
				extractor.release();
				// Conversion is requested only for probe-reported video shorter than 7 s; for
				// example, 5,000,000 us gives true.
				return info.hasVideo() && durationUs>0 && durationUs < 1000*1000*7;
			}
			extractor.selectTrack(idx2);
            MediaFormat format = extractor.getTrackFormat(idx2);
            
            // These replace the probe's values, so the later display-size and conversion checks in
            // prepare use the extractor's figures.
            durationUs=format.getLong(MediaFormat.KEY_DURATION);
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height=  format.getInteger(MediaFormat.KEY_HEIGHT);
            
            //rotation默认设置到0
            rotation=0;
            try{
                // KEY_ROTATION is read only on API 23 and later; otherwise, or if reading it
                // throws, rotation stays 0.
                if(Build.VERSION.SDK_INT>=23){
                rotation = format.getInteger(MediaFormat.KEY_ROTATION);
                }            
            }catch(Exception e){
            	LSOLog.d("cannot get video rotation:");
	        }
            
            
            // Returning false here still lets prepare force conversion through its size and
            // reference-count checks.
            if(height<=0 || width<=0 || durationUs<=0){//宽高或时长无效.
            	extractor.release();
                return false;
            }
			
			if(durationUs < 1000*1000*7){//小于7秒的视频, 不去判断, 直接需要转换
				extractor.release();
				return true;
			}
			// Buffer for each compressed sample, sized at 4 bytes per pixel of the frame.
			final ByteBuffer buf = ByteBuffer.allocate(width * height * 4);
			long sampleTime = 0;
			List<Long>  keyFramesTimes=new ArrayList<Long>();
	        
	        while (extractor.readSampleData(buf, 0) > 0) {	
	        	sampleTime = extractor.getSampleTime();
	        	
	        	int sampleFlags = extractor.getSampleFlags();
	            // Only samples whose flags equal SAMPLE_FLAG_SYNC exactly count as key frames.
	            boolean isIFrame = (sampleFlags == MediaExtractor.SAMPLE_FLAG_SYNC);
	            if(isIFrame)
	            {
	            	keyFramesTimes.add(sampleTime);
	            }
	            extractor.advance();
	            // The check runs after the sample is recorded, so the scan stops once the 31st key
	            // frame is stored or a sample past 10 s is read.
	            if(sampleTime>1000*1000*10 || keyFramesTimes.size()>30){//最多读取10秒或30个关键帧
	            	break;
	            }
	        }
	        
	        boolean isFrameOk=false; //关键帧间隔是否合适.
	        // Spacing is acceptable only with more than 2 key frames, the last one beyond 7 s, and
	        // last time divided by count at most 2 s. Key frames ending at 9.5 s with 5 entries
	        // give 1.9 s, which passes; 3 entries ending at 9 s give 3 s, so conversion is
	        // requested.
	        if(keyFramesTimes.size()>2){
		        float duration=(float)(keyFramesTimes.get(keyFramesTimes.size()-1))/1000000;
            	if(duration<=7){
            		isFrameOk=false;
            	}else{
            		float timeAvg=duration/(float)keyFramesTimes.size();
            		if(timeAvg>2){
            			isFrameOk=false;
            		}else{
            			isFrameOk=true;
            		}
            	}
	        }
	        
	        if(!isFrameOk){
	        	LSOLog.d("video frame interval is not ok.");
	        }else{
	        	LSOLog.d("video frame interval is near ok.");
	        }
	        
	        extractor.release();
	        // Returns true, meaning convert, whenever spacing is not acceptable, including when 2
	        // or fewer key frames were found.
	        return !isFrameOk;
		} catch (IOException e) {
			e.printStackTrace();
			LSOLog.e(" get video info error.", e);
		}
		// An IOException from setDataSource lands here, so this check asks for no conversion.
		return false;
	}
	
	/**
	 * Scans cache in insertion order and returns the first frame strictly within 40 ms, not
	 * necessarily the closest. For time 1,000,000, a frame at 960,000 (40,000 off) is skipped and
	 * one at 970,000 is returned.
	 */
	public final synchronized FrameRequest getCachedFrame(long time)
    {
        synchronized (cache)
        {
            if (time<= lastFrameTime && !cache.isEmpty())//在要解析的时间内.
            {
                for (FrameRequest f : cache)
                {
                    if (Math.abs(time - f.timeUs) < 40 * 1000)//如果40ms内有一帧视频,就返回.
                    {
                        return f;
                    }
                }
                return null;
            }
            else
            {
                return null;
            }
        }
    }
	
	@Override
	public final void onEnd() {
		finish();
	}

    /**
     * 保存解码出的帧, 并且发给等待的回调.
     */
	@Override
	public final void onFrame(Bitmap bitmap, long timeUs) {
		if(!released.get())
        {
            synchronized (frames)
            {
                frames.add(new FrameRequest(bitmap, timeUs));
                // Listeners run while the frames lock is held, so a slow listener delays
                // addListener and further frame delivery.
                for (FrameCallback l : listeners)
                {
                    l.onFrame(bitmap, timeUs);
                }
            }
        }
	}

	@Override
	public final void onFrame(FrameRequest request) {
		
		// FrameRequests go to cache rather than frames, and lastFrameTime follows the one added
		// last.
		if(!released.get()){
			synchronized (cache) {
	            cache.add(request);
	            lastFrameTime = request.timeUs;
	        }
		}
		
		
		
	}
	
	
	/**
	 * Replays every stored frame with timestamp 0, then onEnd if decoding has ended (decoder
	 * cleared), before registering. The replay happens on each call, even for a listener already
	 * in the list.
	 */
	public final void addListener(FrameCallback l)
    {
        synchronized (frames)
        {
            if (frames.size() > 0)
            {
                for (FrameRequest r : frames)
                {
                    l.onFrame(r.bitmap, 0);
                }
                if (decoder == null)
                {
                    l.onEnd();
                }
            }
            if(!listeners.contains(l)){
            	listeners.add(l);
            }
        }
    }
	
	/**
	 * prepare assigns a new ConvertMeta each time its main branch runs, so a reader set here
	 * reaches the converter prepare uses only if setOptions is called after prepare.
	 */
	public final  void setOptions(DirectFrameReader uploder) {
		
		if(converter ==null){
			converter = new ConvertMeta(info);
		}
		converter.setDirectReader(uploder);
	}

	/**
	 * Marks the source finished; prepare acts only on an empty, non-null frames list, so supplying
	 * frames here skips conversion and decoding.
	 */
	public final void setFrames(List<FrameRequest> bitmapList){
		this.frames=bitmapList;
		this.finished.set(true);
	}

	/**
	 * Returns the cached frame closest to time, keeping the earlier one on ties: frames at 900,000
	 * and 1,100,000 for time 1,000,000 give the first. Times past lastFrameTime give null.
	 */
	public final synchronized FrameRequest getNearestFrame(long time) {
		synchronized (cache)
        {
            if (time<= lastFrameTime && !cache.isEmpty())//在要解析的时间内.
            {
            	FrameRequest fr = cache.get(0);
                for (int i=1;i<cache.size();i++)
                {
                	FrameRequest f2 = cache.get(i);
                    if (Math.abs(time - fr.timeUs) > Math.abs(time - f2.timeUs))
                    {
                    	fr =f2;
                    }
                }
                return fr;
            }
            else
            {
                return null;
            }
        }
	}
	
	/**
	 * The video file's own path doubles as the audio path when the probe reports audio; otherwise
	 * null.
	 */
	public final String getAudioPath(){
		if(info.hasAudio()){
			return info.filePath;
		}else{
			return null;
		}
	}

	/**
	 * Swaps width and height for 90 or 270 degree rotation: 1920x1080 rotated 90 gives a display
	 * width of 1080.
	 */
	public final int getDisplayWidth(){
		if ((this.rotation == 90) || (this.rotation == 270)) {
			return this.height;
		}
		return this.width;
	}

	public final int getDisplayHeight(){
		if ((this.rotation == 90) || (this.rotation == 270)) {
			return this.width;
		}
		return this.height;
	}

    /**
     * 判断是否需要转换, 然后开始转换或直接解码.
     */
	public final void prepare(){

        // Acts only while frames is an empty list; frames supplied by setFrames or already decoded
        // make later calls do nothing.
        if(frames!=null && frames.isEmpty()){

            // A fresh converter each time this branch runs, replacing one made by setOptions.
            converter = new ConvertMeta(info);

			boolean needConvert=checkVideoFile(filePath);  //视频较短或关键帧间隔不合适时需要转换.
			if(!needConvert ){
                // For example, a non-hevc 2560x1440 video (3,686,400 pixels, above 1920*1088) at a
                // size MediaUtils does not support is forced to convert; exactly 3840x2160 is
                // never forced.
                boolean isForceConvert=false;
                //源视频较大, 不是hevc, 尺寸不被直接支持并且不是4K时, 需要转换;
                if((width*height > 1920*1088) && (info.vCodecName==null || !info.vCodecName.equals("hevc"))
                        && !MediaUtils.isSupportedSize(width, height) && width*height!=(3840*2160)){
                    isForceConvert=true;
                }

                if(isForceConvert){
                    LSOLog.d(" video meta  isForceConvert= true");
                }
                // refCount reflects retain calls made before prepare. A display area at or below
                // 1280*720 also converts: 1280x720 gives 921,600, equal to the limit.
                needConvert= isForceConvert || refCount.get() >2 || getDisplayWidth()*getDisplayHeight() <= 1280*720;//引用计数大于2时也需要转换
            }

			// converter.prepare() runs only when conversion is wanted; if it fails, the code falls
			// back to direct decoding.
			if(needConvert && converter.prepare()){

				converter.setListener(this);
				converter.start();

			}else{
				converter = null;
                // A decoder made by an earlier prepare is kept instead of being started again.
                if(decoder ==null)//直接进行视频解析;
                {
                    decoder = new VideoDecoder(filePath);
                    decoder.setCallback(new OwnerListener(this));
                    decoder.start();//启动解码
                }
			}
		}

	}
	
	
	public final void finish(){
        // After the final release this does nothing, so listeners get no onEnd once resources are
        // freed.
        if(released.get())return;
        synchronized (frames)
        {
            for (final FrameCallback l : listeners)
            {
                l.onEnd();
            }
        }

        finished.set(true);
	}
	
	public final ConvertMeta getConverter() {
		return converter;
	}

	/**
	 * Reports converter.isReady(), and false when no converter exists, as after direct decoding
	 * was chosen.
	 */
	public final boolean isConverting(){
		if(converter!=null){
			return converter.isReady();
		}else{
			return false;
		}
	}
	
	/**
	 * Stops the converter but keeps the reference, so getConverter still returns it.
	 */
	public final void cancelConvert(){
		if(converter!=null){
			converter.stop();
		}
	}

	public final boolean isFinished(){
		return finished.get();
	}
	
	/**
	 * The list is new, but the Bitmap objects are the same ones held in frames.
	 */
	public final List<Bitmap> getBitmaps(){
		synchronized (frames)
        {
           List<Bitmap> list=new ArrayList<Bitmap>();
           for(FrameRequest r:frames){
        	   list.add(r.bitmap);
           }
           return list;
        }
	}

	public final String getFilePath(){
		return filePath;
	}

	public final long getDurationUs(){
		return durationUs;
	}
	
	/**
	 * Frame spacing from the probe's frame rate: 25 fps gives 40,000 us; a missing or zero rate
	 * falls back to the same 40,000 us.
	 */
	public final long getFrameIntervalUs(){
		if(info!=null && info.vFrameRate>0){
			return (long) (1000*1000/info.vFrameRate);
		}else{
			return 40*1000;
		}
	}


    /**
     * 没有转换器时, 启动Writer, 把得到的帧放到缓存中.
     */
    public final void startWriter(){
        // Starts only when direct decoding was chosen (no converter) and memory is not low. writer
        // stays assigned even if its prepare fails, so later calls do not retry.
        if(writer ==null && !MediaUtils.isLowMemory() && converter==null ){
            writer = new ConvertMeta(filePath);
            if(writer.prepare()){
                writer.setListener(this);
                writer.start();
            }
        }
    }

    public final void retain(){
        refCount.set( refCount.intValue()+1);
    }

    /**
     * 引用计数减一, 为0时释放所有资源.
     */
    public final void release(){

        // The count can go below zero; cleanup runs only the first time it is at or below 0,
        // because released is then set.
        refCount.set(refCount.intValue()-1);

        if(refCount.get()<=0 && !released.get()){//第一次

            released.set(true);
            final RenderSource endTarget=this;

            // Once removed, a later obtain for the same path builds a new RenderSource.
            ExportStateManager.getInstance().remove(endTarget);

            if(decoder !=null){
                decoder.release();
                decoder =null;
            }

            if(frames!=null){
                // frames is only cleared; its bitmaps are not recycled here, unlike the cache
                // entries below.
                frames.clear();//清空所有的PTS序列帧.
            }

           if(writer !=null){
                // writer is released but stays assigned, so startWriter will not create another.
                writer.release();
           }

            // cache is emptied here; the released flag checked in onFrame keeps later frames
            // from reaching it.
            if(cache!=null){
                for(FrameRequest r:cache){
                    if(r.bitmap!=null && !r.bitmap.isRecycled()){
                        r.bitmap.recycle();
                        r.bitmap=null;
                    }
                    if(r.path!=null){
                        FileUtils.deleteFile(r.path);
                        r.path=null;
                    }
                }
                cache.clear();
            }

            if(converter !=null){
                converter.release();
                converter =null;
            }
            LSOLog.d("video meta  is released.");

        }
    }
}
