/*
 * Plays a video source through a FrameRenderer until onLayerVisible is called, then through a
 * VideoLayer reader created on demand. renderFrame passes the frame index it gets, or the previous
 * one, to setFrameState. release frees both readers.
 */
package com.lansosdk.box;

/**
 * 视频图层, 用于播放视频.
 */
public final class VideoLayer4 extends LSOVLogLayer {

	private VideoLayer fallbackDecoder;
	private Object frameLock = new Object();
	private volatile boolean frameReady = false;
	private boolean fallbackActive = false;
	private boolean pending = false;
	private long currentTimeUs4 = -1;
	private int frameIndex = -1;
	private AudioSource2 source;
	private FrameRenderer decoder;

	public VideoLayer4(AudioSource2 videoSource) {
		super(7);
		int videoWidth = videoSource.getWidth();
		int videoHeight = videoSource.getHeight();
		this.source = videoSource;
		this.decoder = new FrameRenderer(MediaUtils.context, source, 1f);
		super.setSource(videoSource.filePath, videoWidth, videoHeight, source.getDurationUs());
		this.durationUs = videoSource.getDurationUs();
	}

	@Override
	protected final int prepareRender() {
		super.prepareRender();
		super.setScaleType(LSOScaleType.VIDEO_SCALE_TYPE);
		this.decoder.init();

		synchronized (frameLock) {
			frameReady = true;
			frameLock.notify();
		}
		return 0;
	}

	@Override
	protected final void onLayerVisible(boolean visible) {
		// Any call releases the FrameRenderer, whatever the value. After onLayerVisible(false)
		// neither path runs, and frameIndex keeps its last value.
		fallbackActive = visible;
		if (decoder != null) {
			decoder.release();
			decoder = null;
		}
	}

	@Override
	protected final void renderFrame() {
		currentTimeUs4 = this.currentTimeUs;
		
		if (fallbackActive) {
			if (fallbackDecoder==null) {
				// Created lazily, with 0 and Long.MAX_VALUE as its bounds.
				fallbackDecoder = new VideoLayer(source, 0, Long.MAX_VALUE, false);
			}
			frameIndex = fallbackDecoder.readFrame(currentTimeUs);
		} else if (decoder != null) {
			frameIndex = decoder.renderFrame(this.currentTimeUs);
		}
		super.setFrameState(frameIndex);
		super.renderFrame();
	}

	@Override
	protected final void onHide() {
		// pending is set here and cleared again in onAttached.
		pending = true;
	}

	@Override
	protected final void onAttached() {
		pending = false;
	}

	@Override
	protected final void release() {
		super.release();

		if (this.decoder != null) {
			this.decoder.release();
			this.decoder = null;
		}
		if (fallbackDecoder!=null) {
			fallbackDecoder.release();
			fallbackDecoder = null;
		}
	}

}
