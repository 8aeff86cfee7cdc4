/*
 * Layer that maps a render time onto a source range and returns a texture for it while playing the
 * matching audio. renderAt offsets the time, scales it by speed, wraps it into the range and
 * mirrors it when reversed. It reloads a frame only when the time moved by more than one frame
 * interval, and draws through a VideoRenderer or, once the source reports converting, a
 * YuvDataLayer. Audio is started from renderAt only when not muted, not seeking, at speed 1 and
 * not already playing; pauseAudio, resumeAudio and setAudioMuted set those gates.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 音视频资源层.
 */
public final class MediaLayer2 extends LSOObject {
	/**
	 * -1 means no frame has been loaded yet, which forces a load on the first renderAt.
	 */
	private   long 	 lastSeekUs = -1;
	private final long sourceDurationUs;
	private  long rangeEndUs = Long.MAX_VALUE;
	private RenderSource sourceInfo;
	private  long rangeStartUs = 0; // always < endUs. input.
	public float speed = 1.0f;
	public AtomicBoolean reverse=new AtomicBoolean(false); // default false;
	/**
	 * Moves smaller than one frame interval reuse the loaded frame.
	 */
	private final long toleranceUs;	// 超过这个时间差才重新加载帧.

	private int lastState = 0;
	
	
	private VideoRenderer frameProvider = null;
	
	private YuvDataLayer nativeMediaSource=null;
	

	private AudioPlayer2 audioPlayer;
	private float volume=1.0f;
	/**
	 * Volume to restore when speed returns to 1.
	 */
	private float volumeBackup=1.0f;
	
	private AtomicBoolean seeking = new AtomicBoolean(false);

	/**
	 * render时, 设置audio不执行play
	 */
	private boolean audioMuted =false;
	
	
	
	public MediaLayer2(RenderSource info) {
		sourceInfo = info;
		frameProvider = new VideoRenderer(info);
		sourceDurationUs = info.getDurationUs();
		rangeStartUs = 0;
		rangeEndUs = sourceDurationUs;
		toleranceUs = info.getFrameIntervalUs();
		
		// An audio player exists only when the source has an audio path; every audio call below
		// checks for null.
		if(info.getAudioPath()!=null){
			audioPlayer =new AudioPlayer2(info.info);
		}else{
			this.audioPlayer=null;
		}
	}

	protected int prepare() {

		if(frameProvider!=null){
			frameProvider.initialize();
		}else if(this.nativeMediaSource!=null){
			this.nativeMediaSource.startRender();
		}
		return 0;
	}

	protected int renderAt(long presentationTimeUs) {

		// 需要时切换到YUV数据源;
		if(this.nativeMediaSource==null && sourceInfo.isConverting()){
			// The switch happens once: afterwards frameProvider is null and only nativeMediaSource
			// draws.
			if(frameProvider!=null){
				frameProvider.destroy();
				frameProvider=null;
			}
			this.nativeMediaSource=new YuvDataLayer(sourceInfo.getConverter());
			this.nativeMediaSource.startRender();
		}


		long newTimestampUs = presentationTimeUs+rangeStartUs;
		
		/**
		 * 按速度缩放时间戳: 小于1.0f是减速, 比如0.5f 减速到50%; 大于1.0f是加速.
		 */
		if (speed>0) {
			// With rangeStartUs 2 s and speed 2, input 1 s gives 3 s, then (3-2)*2+2 = 4 s; a
			// speed of 0 or less leaves the time unscaled.
			newTimestampUs=(long) ((newTimestampUs-rangeStartUs)*speed)+rangeStartUs;
		}
		
		long durationUs = rangeEndUs - rangeStartUs;
		if (newTimestampUs > rangeEndUs) {
			// Wraps time back into the range: with a 4 s range, 9.5 s becomes 1.5 s. The wrapped
			// value keeps the speed scaling.
			presentationTimeUs = newTimestampUs - rangeStartUs;
			while (presentationTimeUs > durationUs && durationUs > 0) {
				presentationTimeUs -= durationUs;// 老的
			}
			newTimestampUs = presentationTimeUs+rangeStartUs; // 新的
		}
	
		if (reverse.get()) {
			// Mirror within the range: for a range of 2 to 6 s, 3 s maps to 6-3+2 = 5 s.
			newTimestampUs = (rangeEndUs - newTimestampUs) + rangeStartUs;
		}
		// Reloads on the first call or when the time moved by more than one frame interval.
		if(lastSeekUs==-1 || MediaUtils.abs(lastSeekUs - newTimestampUs) > toleranceUs)
		{
			if(frameProvider!=null){
				frameProvider.loadFrame(newTimestampUs,(seeking.get()&&!audioMuted));	
			}else if(this.nativeMediaSource!=null){
				this.nativeMediaSource.clampTransitionDuration(newTimestampUs);
				
			}
			lastSeekUs =newTimestampUs;
		}
		
		
		/**
		 * 如果处于暂停状态,不播放声音.
		 * 如果没有执行声音读取; 或则 没有声音,不执行.
		 */
		 if(!audioMuted && !seeking.get() && audioPlayer!=null && !audioPlayer.isPlaying() && this.speed==1.0f){
			 // When reversed the audio reads the processed file, so its position counts from the
			 // end of the source: with 10 s duration, video time 3 s seeks the audio to 7 s.
			 if(reverse.get())
			 {
				long newUs=sourceDurationUs-newTimestampUs;
				 if(newUs<0){
					 newUs=0;
				 }
				 audioPlayer.seekTo(newUs);
			 }else{
				 audioPlayer.seekTo(newTimestampUs);  
			 }
			 audioPlayer.play();	
		 }

		// 需要先执行一次,然后再去取新的值;
		if(frameProvider!=null){
			frameProvider.consumeFrame();
		}
		if(frameProvider!=null){
			frameProvider.draw();
			return frameProvider.getOutputTexture();
		}else if(this.nativeMediaSource!=null){
			return this.nativeMediaSource.ensureAdjustFilter();
		}
		// -1 when neither frame source exists, as after release.
		return -1;
	}

	public  void setSpeed(float value)
	{
		// Any speed other than 1 silences the audio. The volume is saved only when leaving 1, so
		// going from 2 to 3 keeps the original value, and returning to 1 restores it.
		float oldSpeed=this.speed;
		this.speed=value;
		
		if(audioPlayer!=null){
			if(value!=1.0f) {
				if(oldSpeed==1.0f) this.volumeBackup =audioPlayer.getVolume();
				this.volume=0f;
				audioPlayer.setVolume(this.volume);
			}else {
				this.volume=this.volumeBackup;
				audioPlayer.setVolume(this.volume);
			}
		}
	}

	public  void setRange(long startUs, long endUs) {

		if(endUs>sourceDurationUs){
			endUs=sourceDurationUs;
		}
		// A range with its end not after its start, or with a negative start, is ignored.
		if(endUs>startUs && startUs>=0){
			rangeEndUs = endUs;
			rangeStartUs = startUs;
		}

	}
	
	protected void setPrefetch(boolean on) {
		if(frameProvider !=null){
			// Flushes only for sources shorter than 300000000 µs (300 s).
			if (on && sourceDurationUs < 300000000) { // 300 seconds
				frameProvider.flush();
			}	
		}
	}

	public String getAudioPath() {
		if (audioPlayer != null) {

			return audioPlayer.getOutputPath();
		} else {
			return null;
		}
	}

	/*
	 * 设置声音大小
	 */
	public void setVolume(float newVolume) {
		if (audioPlayer != null) {
			audioPlayer.setVolume(newVolume);
		}
		this.volume =newVolume;
	}

	/** 获得声音大小 */
	public  float getVolume() {
	  return volume;
	}

	/**
	 * 设置是否开启倒叙播放;
	 * @param value
	 */
	public void setReverse(boolean value) {

		// Same one-time switch to the YUV source as in renderAt.
		if(nativeMediaSource==null && sourceInfo.isConverting()){
			if(frameProvider!=null){
				frameProvider.destroy();
				frameProvider=null;
			}
			this.nativeMediaSource=new YuvDataLayer(sourceInfo.getConverter());
			this.nativeMediaSource.startRender();
		}
		
		if(audioPlayer!=null){
	        // May block while the audio decode thread finishes and the processed file is built.
	        audioPlayer.setUseProcessed(value);
		}
		this.reverse.set(value);
	}


	/** 获得播放的起始时间,单位微秒 */
	public long getStartUs() {
		return rangeStartUs;
	}

	/**
	 * 在render渲染的时候, audio不需要执行play
	 * @param muted
	 */
	public void setAudioMuted(boolean muted) {
		this.audioMuted=muted;
		// Whatever the value, audio is paused and seeking is set; seeking stays set until
		// resumeAudio, so renderAt won't restart audio before then.
		if(audioPlayer!=null) {
			audioPlayer.pause();
			seeking.set(true);
		}
	}
	

	/** 获得播放的结束时间,单位微秒 */
	public long getEndUs() {
		return rangeEndUs;
	}


	/**
	 * 清空缓存.把之前缓存中的帧数据释放。即要播放的缓存不要了。
	 */
	public void clearCache() {
		if (frameProvider != null) {
			frameProvider.refresh();
		}
	}

	/**
	 * 暂停声音, 配合clearCache使用.
	 */
	protected void pauseAudio() {
		seeking.set(true);
		if(audioPlayer!=null){
			audioPlayer.pause();
		}
	}
	protected void resumeAudio() {
		seeking.set(false);
	}
	
	
	@Override
	public  void release() {
		// Audio is released first, which joins its threads, then the frame sources are destroyed.
		if(audioPlayer!=null){
			audioPlayer.release();
			audioPlayer=null;
		}
		if(frameProvider!=null){
			frameProvider.destroy();
			frameProvider = null;
		}
		if(this.nativeMediaSource!=null){
			this.nativeMediaSource.releaseResources();
			this.nativeMediaSource=null;
		}
	}
}
