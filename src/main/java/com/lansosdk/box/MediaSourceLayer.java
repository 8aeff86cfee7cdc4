/*
 * Layer that plays a media file from a FrameProvider. Each updateTransform reads the frame for the
 * layer's local time, looped over the original length, into a byte buffer and uploads it to a
 * reused texture. When the provider has audio, the track is extracted to a path and played by an
 * AudioPlayer3, which updateTransform seeks and starts whenever it is stopped, and which is paused
 * when display ends or onFrameStart runs. That path is also what LayerManager2 registers as this
 * layer's mixer track.
 */
package com.lansosdk.box;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MediaSourceLayer extends LSOLayer {
	private FrameProvider source;
	private int textureId = -1;
	private long lastPts = -1;
	private int staleCount = 0;
	private byte[] frameBuffer;
	/**
	 * Holds the last value passed to setRenderable; audio is started only while it is false.
	 */
	private AtomicBoolean paused = new AtomicBoolean(false);
	/**
	 * True from onFrameStart until onFrameEnd; audio is not started meanwhile.
	 */
	private AtomicBoolean suspended = new AtomicBoolean(false);
	
	private float audioVolume=1f;
	
	private String audioPath;
	private AudioPlayer3 audioPlayer;
	
	public MediaSourceLayer(FrameProvider provider) {
		super(5);
		source = provider;
		setAssetInfo(provider.getPath(), source.width,source.height, source.getDurationUs());
		frameBuffer = new byte[(source.width * source.height)<<2];
		
		if(source.hasAudio()) {
			audioPath = new AudioTrackExtractor().extract(source.filePath);
			audioPlayer = new AudioPlayer3(audioPath,originalDurationUs);
			audioPlayer.prepare();
		}else{
			audioPlayer=null;
		}
	}
	@Override
	protected final void releaseResources() {
		super.releaseResources();
		// Pauses the audio through onDisplayEnd before the provider and player are released.
		onDisplayEnd();
		source.release();
		if(audioPlayer!=null){
			audioPlayer.release();
			audioPlayer=null;
		}
	}
	
	@Override
	protected  final void setRenderable(boolean renderable) {
		super.setRenderable(renderable);
		paused.set(renderable);
	}
	@Override
	protected final int startRender() {
		super.startRender();
		source.start();
	    setScaleType(LSOScaleType.CROP_FILL_COMPOSITION); // 设置显示的方式,填充背景.
	    return 0;
	}

	@Override
	protected final void updateTransform() {
		if ((lastPts == currentTimeUs) && (currentTimeUs != 0)) {
			// 同一时间戳重复多次时, 直接使用上一帧的数据.
			if (staleCount++ > 5) {
				textureId =GlUtils2.loadRawTexture(ByteBuffer.wrap(frameBuffer), originalWidth,originalHeight, textureId);
				prepareFrame(textureId);
				return;
			}
		} else {
			staleCount=0;
		}

		long getTime = currentTimeUs - getStartTimeOfComp();
		// Wraps past-end times so playback loops: with an original length of 4000000, local time
		// 9000000 becomes 5000000 and then 1000000.
		if (getTime > originalDurationUs) {
			while (getTime > originalDurationUs) {
				getTime = getTime - originalDurationUs;
			}
		} 
		// Audio starts only when neither paused nor suspended and not already playing, after a
		// seek to the same local time as the video frame.
		if (!paused.get() && !suspended.get() && audioPlayer != null) {
			if (!audioPlayer.isPlaying()) {
				audioPlayer.seekTo(getTime);
				audioPlayer.start();
			}
		}
		source.readFrame(getTime, frameBuffer);
		textureId = GlUtils2.loadRawTexture(ByteBuffer.wrap(frameBuffer), originalWidth,originalHeight,textureId);
		prepareFrame(textureId);
	     
		super.updateTransform();
	}

	@Override
	public  final float getAudioVolume() {
		return audioVolume;
	}
	@Override
	public  final void getThumbnailAsync(OnBridaTixSDKThumbnailBitmapListener listener) {
		LSOLog.e("getThumbnailAsync error. LXMVLayer not support.");
		listener.onCompleted(false);
	}
	
	@Override
	protected final void onDisplayEnd() {
		super.onDisplayEnd();
		if (audioPlayer != null) {
		    audioPlayer.pause();
		}
	}
	
	@Override protected final void onFrameStart() {
		suspended.set(true);
		if (audioPlayer != null){
		    audioPlayer.pause();
		}
	}
	
	@Override protected final void onFrameEnd() {
		suspended.set(false);
	}
	
	@Override
	protected final String getExtraPath() {
		return audioPath;
	}
	@Override
	protected final boolean isSkipEnabled() {
		// True only when the display length is Long.MAX_VALUE; LayerManager2 passes this as the
		// track's muted flag.
		return (displayDurationUs == Long.MAX_VALUE?true:false);
	}
	@Override
	public  final void setAudioVolume(float volume) {
		// The volume is stored even without a player, so getAudioVolume and the mixer track still
		// see it.
		audioVolume=volume;
		if(audioPlayer!=null){
			audioPlayer.setVolume(volume);
	    }
    }
}
