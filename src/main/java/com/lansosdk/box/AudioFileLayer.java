package com.lansosdk.box;

public final class AudioFileLayer extends AudioLayer implements IAudioLayerInput {
	private String filePath; // 音频文件名
	private CutRangeTracker timeLine;   //进行时间转换的track类
	private long durationUs;            //音频文件的时长大小
	private long startOffset = 0L;     //音频的开始时间
	private long bufferedUs;
	private byte[] readBuffer = new byte[4096];
	private byte[] mixBuffer = new byte[4096];
	private byte[] inputBuffer = null;
	private int readOffset = 0;
	private boolean primed = false;
	private long seekTarget = -1L;

	protected AudioFileLayer(String path, long durationUs) {
		this.filePath = path;
		this.timeLine = new CutRangeTracker(durationUs);
		this.durationUs = durationUs;
	}

	@Override
	public final void resetCount() {
		super.resetCount();
	}

	/**
	 * 设置音频的起始播放时间
	 */
	public final void setStartOffset(long ts) {
		this.startOffset = ts;
	}

	public final void setRange(long startUs, long endUs) {
		if (endUs > this.durationUs)
			endUs = this.durationUs;
		if (startUs < 0L)
			startUs = 0L;
		
		this.timeLine.setRange(startUs, endUs);
		// After clamping the range, e.g. 2 s to 5 s leaves 3000000 us.
		this.bufferedUs = (this.timeLine.getEnd() - this.timeLine.getStart());
	}

	@Override
	public final void setMuted(boolean muted) {
		this.timeLine.setMuted(muted);
	}

	/**
	 * 输入音频数据
	 */
	@Override
	public final void samplesInput(byte[] samples, long timeUs) {
		inputBuffer = samples;
		// Before the start offset the input passes through unchanged.
		if(timeUs>startOffset)   //说明当前的视频时间戳,已经大于了音频的开始播放时间戳.
		{
			boolean ret=false;
			int count=0;
			
			byte[] buf=readBuffer;
			// A negative result means the time falls outside the range or is muted, and the input
			// is passed through unmixed.
			long dur=timeLine.mapTime(timeUs - startOffset);
			if(dur>=0){
				ret=true;
				if (timeLine.seekRequested.get()) {
					timeLine.seekRequested.set(false);
					seekTarget = dur;
				}else if (primed == false) {
					    seekTarget = dur;
				}
				primed = true;
				if(seekTarget>=0){
					   // 176400 bytes per second is 44100 Hz x 2 channels x 2 bytes; 1.5 s gives
					   // 264600, then aligned to a sample boundary.
					   float sed = (float) ((float) (seekTarget) / 1000000.0f * 176400.0f);
				       readOffset = MediaUtils.alignSampleOffset((int)sed);
				       seekTarget=-1;
				}
				count=MediaUtils.readFile(filePath, buf, readOffset);
				if(count!=-1){
					// A short read, such as at the end of the file, stops the mixing for this
					// chunk and passes the input through.
					if(count==buf.length){
						 readOffset=readOffset+buf.length;
					}else{
						ret=false;
						LSOLog.e("continueNextOneSample, read file error. ");
					}
				}else{
					ret=false;
				}
			}
			
			if(ret){  //返回混合后的缓冲区
				
				synchronized(volumeLock){
					// Held under volumeLock so setVolume cannot change the volume in the middle of
					// a mix.
					BridaTixAudio.sampleLS3(readBuffer, inputBuffer, volume, mixBuffer);
				}
				dispatchSamples(mixBuffer,timeUs);
			}else{
				dispatchSamples(inputBuffer,timeUs); //原路返回
			}
		}else{
			dispatchSamples(inputBuffer,timeUs);
		}
	}
}
