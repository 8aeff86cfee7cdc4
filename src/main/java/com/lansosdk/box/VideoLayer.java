/*
 * Wraps a VideoDecoder2 to return a frame texture for a requested time within a trimmed range. The
 * four-argument constructor sets looping and then calls setCutRange, which prepares the decoder
 * and seeks to the range start. getFrameAt folds times past trimEndUs back into the range, decodes
 * only when the time moved by more than one frame interval, then waits for the image and draws it.
 * With looping on, passing rangeEndUs or reaching the end of stream seeks back to rangeStartUs.
 */
package com.lansosdk.box;

/**
 * 视频播放模块;
 */
public final class VideoLayer extends LSOObject {


	private final long durationUs;
	private long trimEndUs = Long.MAX_VALUE;  // 剪切信息的结束时间 input.
	private long trimStartUs = 0;  // 剪切信息的起始时间 input.
	private long rangeStartUs;      // 播放的起始时间 input.
	private long rangeEndUs;
	private final long frameIntervalUs;   // 一桢的时长(视频按照30帧,则约等于33毫秒)
	private VideoDecoder2 frameSource = null;  // 视频帧来源
	private long lastRequestUs = -1; // 最后一次需要的时间戳 input.

	private long lastFrameUs = -1;   // 最后获得的时间戳 output.
	private boolean seekOnLoop=false;

	public VideoLayer(AudioSource2 info) {
		// The three-argument constructor does not prepare the decoder; setCutRange or setRange
		// must run before getFrameAt.
		frameSource = new VideoDecoder2(info);
		durationUs = info.getDurationUs();
		trimStartUs = 0;
		trimEndUs = durationUs;
		rangeEndUs = durationUs;
		frameIntervalUs = info.getFrameIntervalUs();
	}

	/**
	 * 播放startUs到endUs之间的视频, 打开解码器.
	 */
	public VideoLayer(AudioSource2 info, int startUs, long endUs, boolean looping) {
		this(info);
		setLooping(looping);
		setCutRange(startUs, endUs);
	}

	/**
	 * 读取该时间的帧, 返回纹理ID.
	 */
	protected int readFrame(long presentationTimeUs) {
		return getFrameAt(presentationTimeUs);
	}

	/**
	 * 获得相应的桢纹理ID
	 * @param presentationTimeUs
	 */
	public int getFrameAt(long presentationTimeUs) {

		// Repeated requests for the same time skip decoding and drawing and return the last
		// texture.
		if (lastRequestUs != presentationTimeUs) {
			lastRequestUs = presentationTimeUs;
			long newTimestampUs = presentationTimeUs;
			// Wraps by the length from trimStartUs to trimEndUs.
			long durationUs = trimEndUs - trimStartUs;
			// With a trim of 0 to 4 s, 9.5 s goes to 5.5 s and then to 1.5 s.
			if (newTimestampUs > trimEndUs) {
				while (presentationTimeUs > trimEndUs && durationUs > 0) {
					presentationTimeUs -= durationUs;// 老的
				}
				newTimestampUs = presentationTimeUs; // 新的
			} 
			if(lastFrameUs == -1 || MediaUtils.abs(lastFrameUs - newTimestampUs) > frameIntervalUs)
			{
				if(frameSource!=null){
					// decodeFrameAt returns the last decoded pts; past rangeEndUs or at end of
					// stream, looping seeks back so the next decode starts at rangeStartUs.
					if(frameSource.decodeFrameAt(newTimestampUs)>rangeEndUs || frameSource.isEndOfStream()){
						if(this.seekOnLoop){
							frameSource.seekTo(rangeStartUs);
						}
					}
				}
				lastFrameUs = newTimestampUs;
			}
			if (frameSource != null) {
				frameSource.awaitFrame();
			}
			frameSource.render();
		}
		return frameSource.getTextureId();
	}


	protected final int setRange(long startUs, long endUs)
	{
		if(frameSource!=null){
	        // prepare() runs before the seek because seekTo needs the extractor and codec it
	        // creates.
	        frameSource.prepare();  
	        rangeStartUs=startUs;
	        rangeEndUs=endUs;
	        frameSource.seekTo(rangeStartUs);
		}
		return 0;
	}


	/**
	 * 剪切: 只播放startUs到endUs之间的视频(endUs不大于startUs时到视频末尾); 打开解码器.
	 */
	public final void setCutRange(long startUs, long endUs) {
		trimStartUs = Math.max(0, startUs);
		// An end at or before the start means up to the source end, and a later end is capped at
		// durationUs: start 2 s with end 1 s gives 2 s to the full duration.
		trimEndUs = endUs > trimStartUs ? Math.min(endUs, durationUs) : durationUs;
		setRange(trimStartUs, trimEndUs);
	}

	public final void setLooping(boolean looping) {
		setSeekOnLoop(looping);
	}

	public final void setSeekOnLoop(boolean on){
		this.seekOnLoop=on;
	}
	

	/**
	 * 是否解码完成
	 */
	public final boolean isEndOfStream()
	{
		if(frameSource!=null){
			return this.frameSource.isEndOfStream();	
		}
		return false;
	}
	
	
	public  void release() {
		// The decoder's codec, extractor and GL objects are freed after the base release.
		super.release();
		if(frameSource!=null){
			frameSource.release();
			frameSource=null;
		}
	}




}
