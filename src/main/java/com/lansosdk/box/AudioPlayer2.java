/*
 * Plays and exports a source's audio as 16-bit PCM. For wav input the PCM is extracted to a file
 * up front. Otherwise a native handle feeds an AudioDecodeThread that fills pcmBuffer and a cache
 * file, and AudioPlayThread pulls slices through fillSlice: from memory until the decoder
 * publishes sourcePath, then from the file. bufferLock guards pcmBuffer, readPosition, sourcePath
 * and the switch to the processed file; volumeLock guards volume. seekTo, ranges and looping all
 * act by moving readPosition, a byte offset.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于播放音频的封装接口;
 */
public final class AudioPlayer2 {

	AudioPlayThread playThread;
	

	private long rangeEndUs;
	private long rangeStartUs;
	
	//是否运行,默认为false,防止多次运行
	AtomicBoolean running =new AtomicBoolean(false);
	
	int sampleRate=44100;;
	int channelCount=2;;
	
	
	//是否暂停. 默认为true;
	AtomicBoolean paused;

	
	/**
	 * Set from the native handle, or to channelCount*2048 (4096 bytes) for wav; if the native open
	 * returns 0 it stays 0, so the slice arrays below are empty.
	 */
	int sliceSize;		//slice的大小(一片);
	byte[] pcmBuffer;   // buffer that store pcm data
	Object bufferLock;  // lock on pcmBuffer

	private AtomicBoolean looping;
	
	/**
	 * 单位:微秒.
	 */
	private long durationUs= 0;

	/**
	 * Byte offset used for both pcmBuffer and the PCM file; only fillSlice and seekTo change it.
	 */
	private AtomicInteger readPosition;  // read position of pcmBuffer
	private byte[] sliceBuffer;          // buffer to write to audio track
	byte[] outputBuffer;         // buffer for audio output (after volume mix)
	private byte[] silenceBuffer;

	String sourcePath;                // source pcm file path
	private String processedPath;  // processed audio file path
	private boolean useProcessed;
	AudioDecodeThread decodeThread; // thread for decoding audio file
	/**
	 * Stays null for wav input, where no decode thread runs.
	 */
	CacheFile cacheWriter;               // for writing to cache file

	private float volume;
	private Object volumeLock;
	private AtomicBoolean muted;
	private String resultPath;
	long nativeHandle;

	private int bufferFrames;


	public AudioPlayer2(AudioSource2 source) {

		bufferLock =new Object();
		
		looping = new AtomicBoolean(false);

		readPosition =new AtomicInteger(0);

		sourcePath = null;

		useProcessed = false;
		cacheWriter = null;

		volume = 1.0F;
		volumeLock = new Object();
		muted = new AtomicBoolean(false);

		resultPath = null;



		// Wav input skips the native decoder: sourcePath is set at once, so fillSlice reads the
		// file from the first call.
		if("wav".equalsIgnoreCase(source.fileSuffix)){
			AudioTrackExtractor mp2Ext =new AudioTrackExtractor();
			this.sourcePath=mp2Ext.extractPcm(source.filePath);

			this.durationUs =source.getAudioDurationUs();
			this.sampleRate=44100;
			this.channelCount=2;
			// 4096 bytes is 1024 frames of 16-bit stereo.
			sliceSize = channelCount * 2048;
		}else{
			this.nativeHandle = LayerShader2.foxA1(source.filePath);
			if (this.nativeHandle!=0) {

				this.sampleRate = LayerShader2.foxA6(this.nativeHandle);
				this.channelCount  = LayerShader2.foxA5(this.nativeHandle);

				// The native value is in seconds: 2.5 becomes 2500000 µs.
				this.durationUs= (long) (LayerShader2.foxA8(this.nativeHandle) * 1000*1000.0f);//单位微秒.


				sliceSize = LayerShader2.foxA7(this.nativeHandle);//每次读取以slice的方式读取;

				//如果时长小于40秒,整体的buffer; 否则只取40秒的buffer.
				float bufferSec=this.durationUs/(1000*1000.0f)+0.5f; //多加0.5秒,用于补齐正负差.(也就是让最后可以读取到一个);
				// Bytes for bufferSec seconds of 16-bit audio: 10 s at 44100 Hz stereo gives
				// 10.5*44100*2*2 = 1852200 bytes.
				bufferFrames= (int) (this.sampleRate * bufferSec *2*this.channelCount) ;


				if(bufferSec<40.0f){
					pcmBuffer = new byte[bufferFrames];  // 16 bits per sample
				}else{
					// Caps memory at 40 s: 44100*40*2*2 = 7056000 bytes for stereo; audio beyond
					// that is kept only in the cache file.
					pcmBuffer = new byte[(this.sampleRate* 40 << 1)*this.channelCount]; //如果大于40秒,则只取40秒
				}
				cacheWriter = new CacheFile();
				decodeThread = new AudioDecodeThread(this);
				decodeThread.start();
			}


		}

		sliceBuffer = new byte[sliceSize];
		outputBuffer = new byte[sliceSize];
		silenceBuffer = new byte[sliceSize];
		paused =new AtomicBoolean(true);


		// running must be true for play() to start a thread.
		running.set(true);
	}
	
	
	/**
	 *  一秒钟的时间为 sampleRate× bitsPerSample ÷ 8 × 声音通道数 × 时间长度；那么，一分钟音量时间的WAV.
	 *   sampleRate=44100, bitsPerSample=16bit 单声道(我们全部转化为双声道)的WAV文件大小为：
	 *       	44100hz×16bit ÷ 8 × 2通道 =  176400B/s
	 *    一分钟wav就是 176400×60 ≈ 10.09M);
	 *    
	 * @param us  转换按不同的采样率来区分;.
	 */
	private int  usToByteOffset(long us)
	{
		// Bytes per second are sampleRate*channelCount*2; 1.5 s at 44100 Hz stereo is 176400*1.5 =
		// 264600 bytes before frame alignment.
		int byteCount = (int) ((sampleRate * channelCount << 1) * (us / 1000000.0f));
		byteCount= MediaUtils.alignToFrame(byteCount);
		return byteCount;
	}

	/**
	 * 当读取的声卡数据,如果需要转换比如跳转等的转换的时候执行.
	 */
	final boolean fillSlice() {

		// Fills outputBuffer with the next slice and advances readPosition; it returns false only
		// when there is no data source or the file source ended without looping. Holding
		// bufferLock keeps decoder appends, seekTo and setUseProcessed from changing state
		// mid-read.
		synchronized (bufferLock) {//读取和写入的时候,同时加锁.

			int pos=readPosition.get();

			// Rounds down to a multiple of 4 bytes: pos 4098 becomes 4096.
			if(pos%4!=0){//音频的slice必须是4的倍数.
				pos = ((int)(pos/4))<<2;
				 LSOLog.w("get slice frame is not multi 4. convert to 4 multi.");
			}

			if(sourcePath==null && pcmBuffer==null){
				return false;
			}
			// Memory mode while the decoder is still running.
			if(sourcePath==null){
				if (readPosition.get()+outputBuffer.length < pcmBuffer.length) {
					MediaUtils.copyBytes(pcmBuffer, readPosition.get(), sliceBuffer, 0, sliceSize);
					readPosition.set(pos+sliceSize);
					mixVolumeIntoOutput();
					return true;
				}else{	//读取的空间超过了我们有数据的地方.伪造数据空;
					// Past the decoded data, silence is output and the position still advances by
					// one slice, so playback never stops in memory mode.
					MediaUtils.copyBytes(silenceBuffer, 0, outputBuffer, 0, outputBuffer.length);
					readPosition.set(pos+outputBuffer.length);
					return true;
				}
			} else{
				// After setUseProcessed(true) the processed file is read instead, at the same byte
				// offsets.
				String path = this.useProcessed ? this.processedPath : this.sourcePath;
				int newReadBytes=MediaUtils.readFile(path, this.sliceBuffer, pos);
				
				// A full slice is played if no range end is set (rangeEndUs <= 0) or the read
				// started before the end offset.
				if(newReadBytes==sliceBuffer.length && (rangeEndUs<=0 || pos<usToByteOffset(rangeEndUs))) {
					readPosition.set(pos+newReadBytes);
					mixVolumeIntoOutput();
					return true;
				}else {	//小于的时候,现在判断是否循环播放;
					// A short read or reaching rangeEndUs means end. With looping on, playback restarts at
					// rangeStartUs; otherwise false tells the play thread to pause.
					if(looping.get()){
						int startPos=usToByteOffset(rangeStartUs);
						MediaUtils.readFile(path, sliceBuffer, startPos);
						readPosition.set(startPos+sliceBuffer.length);
						mixVolumeIntoOutput();
						return true;
					}else{
						return false; //播放结束;
					}	
				}
			}
		}
	}

	private void mixVolumeIntoOutput() {
		synchronized (volumeLock) {
			// Muted or zero volume outputs silence without calling the mixer.
			if (muted.get()||volume==0) {
				MediaUtils.copyBytes(this.silenceBuffer, 0, this.outputBuffer, 0, this.silenceBuffer.length);
			} else {
				// BridaTixAudio.audio1 writes sliceBuffer into outputBuffer using volume and
				// channelCount.
				BridaTixAudio.audio1(channelCount, sliceBuffer, volume, outputBuffer);
			}
		}
	}

	public final long getDurationUs() {
		return durationUs;
	}

	public final void setVolume(float volume) {
		synchronized (this.volumeLock) {
			this.volume = volume;
		}
	}

	
	public final void  seekTo(long newPosUs) {
		// Only the position changes; the next fillSlice reads from the new frame-aligned offset.
		// In memory mode an offset beyond the decoded data yields silence.
		synchronized (this.bufferLock) {
			/**
			 * seek的时候也加锁,保证同步;
			 */
			int newPos=usToByteOffset(newPosUs);
            readPosition.set(newPos);
		}
	}
	
	public final void setRange(long startUs, long endUs) {

		// End is clamped to the duration and start to 0; a range whose end is not after its start
		// is dropped and the old range stays.
		if(endUs>durationUs){
			endUs=durationUs;
		}
		if(startUs<0){
			startUs=0;
		}
		if(endUs>startUs){
			this.rangeEndUs = endUs;
			this.rangeStartUs = startUs;
		}
	}
	
	/**
	 * 
	 * @param looping  true: 循环播放;
	 */
	public final void setLooping(boolean looping) {
		this.looping.set(looping);
	}

	public final void setUseProcessed(boolean useProcessed) {
		// Waits for the decode thread first, so that sourcePath names the finished cache file
		// before reversePcm reads it.
		if (this.decodeThread != null) {
			try {
				// 给数据充足的时间;
				decodeThread.join(durationUs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		synchronized (bufferLock) {//修改的时候要上锁. fill里面会读取这个变量.
			this.useProcessed = useProcessed;
			if (useProcessed) {
				// The processed file is made once and reused on later switches.
				if (this.processedPath == null) {
					
					AudioTrackExtractor extractor=new AudioTrackExtractor();
                    this.processedPath = extractor.reversePcm(this.sourcePath,this.channelCount,this.sampleRate);
				}
			}
		}
	}


	public final boolean isPlaying() {
		return  !paused.get();
	}
	
	public final float getVolume() {
		synchronized (this.volumeLock) {
			return volume;
		}
	}

	/**
	 * 暂停播放;
	 */

	public final void pause() {
		paused.set(true);
	}

	/**
	 * 播放, 先开线程,再开标志.
	 */
	public final void play() {
		// A new thread starts only when none exists and the player has not been released; clearing
		// paused afterwards also wakes a thread that is idling.
		if ((playThread == null) && running.get()) {
			playThread = new AudioPlayThread(this);
			playThread.start();
		}
		paused.set(false);//放到线程开启后再运行,保证线程当前运行.
	}


	
	/**
	 * 获得输出音频的地址;
	 */
	public final String getOutputPath() {
		// Encodes once and caches the path, so later calls return the same file even if
		// useProcessed has changed.
		if (resultPath == null) {
			if (decodeThread != null) { 
				try {
					decodeThread.join(durationUs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			synchronized (bufferLock) {
				String path = useProcessed ? this.processedPath : this.sourcePath;
				
				AudioTrackExtractor extractor=new AudioTrackExtractor();
	           resultPath =extractor.encodePcm(path, this.channelCount, this.sampleRate);
			}
		}
		return resultPath;
	}

	
	/**
	 * 释放;
	 */
	public final void release() {
		if ((playThread != null) && running.get()) {
			// Both threads poll running, so clearing it and then joining waits for them to leave
			// their loops.
			running.set(false);
			try {
				if (playThread != null) {
					playThread.join();
				}
				if (decodeThread != null) {
					decodeThread.join();
				}
				pcmBuffer = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			playThread = null;
			decodeThread = null;
		}
		
		// Deletes the encoded and processed files; the cache file in sourcePath is left alone.
		FileUtils.deleteFile(resultPath);
		FileUtils.deleteFile(processedPath);
	}
	

}
