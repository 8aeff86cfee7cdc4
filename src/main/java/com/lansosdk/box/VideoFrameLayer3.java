/*
 * Shows YUV frames. A FrameSliceWriter fills a byte buffer with the frame for the layer-relative
 * time, and a FrameConverter turns that buffer into a GL texture that becomes this layer's frame.
 * The converter and buffer are created lazily in the first renderFrame, where a GL context is
 * current.
 */
package com.lansosdk.box;

/**
 * 这个图层,直接使用yuv数据进行显示, 通过OpenGL把yuv数据转换后渲染.
 */
public final class VideoFrameLayer3 extends LSOVLogLayer {

	private FrameConverter yuvRenderer;
	private byte[] frameBuffer;
	private Object frameLock = new Object();
	private volatile boolean frameReady;
	private FrameSliceWriter frameFeeder;
	private AudioSource2 source;
	private int textureId;

	public VideoFrameLayer3(AudioSource2 audioSource) {
		super(6);
		this.yuvRenderer = null;
		this.frameBuffer = null;
		this.frameReady = false;
		this.textureId = -1;
		this.source = audioSource;
		super.setSource(null, audioSource.getWidth(), audioSource.getHeight(), audioSource.getDurationUs());
		this.durationUs = audioSource.getDurationUs();
		this.frameFeeder = new FrameSliceWriter(this.source);
	}

	@Override
	protected final int prepareRender() {
		super.prepareRender();
		super.setScaleType(LSOScaleType.VIDEO_SCALE_TYPE);
		return 0;
	}

	public final void queueFrame(CompletionCallback callback) {
		if (this.frameFeeder != null) {
			this.frameFeeder.setCallback(callback);
			FrameSliceWriter writer = this.frameFeeder;
			// activeCount grows by its current value plus one, so 0 becomes 1 and 1 becomes 3.
			// Each call starts a new thread running the same writer.
			int count = FrameSliceWriter.activeCount.get() + 1;
			FrameSliceWriter.activeCount.getAndAdd(count);
			new Thread(writer).start();
		}
	}

	@Override
	protected final void onLayerVisible(boolean visible) {
	}

	@Override
	protected final void renderFrame() {
		long timeUs = currentTimeUs - super.getStartTimeOfComp();
		if (this.yuvRenderer == null) {
			int viewWidth = this.source.getWidth();
			int viewHeight = this.source.getHeight();
			this.yuvRenderer = new FrameConverter(this.sourceWidth, this.sourceHeight, viewWidth, viewHeight);
			// One and a half bytes per pixel, the size of a 4:2:0 YUV frame: 1280x720 gives
			// 1,382,400 bytes.
			int size = viewWidth * viewHeight * 3 / 2;
			frameBuffer = MediaUtils.allocateBuffer(size);
			MediaUtils.initYuvBuffer(frameBuffer, viewWidth, viewHeight);
		}
		this.frameFeeder.readFrameAt(this.frameBuffer, timeUs);
		this.yuvRenderer.update(this.frameBuffer, 0, true);
		this.yuvRenderer.render();
		this.textureId = this.yuvRenderer.getTextureId();
		super.setFrameState(this.textureId);
		super.renderFrame();
	}

	@Override
	protected final void release() {
		super.release();
		if (this.yuvRenderer != null) {
			this.yuvRenderer.release();
			this.yuvRenderer = null;
		}
		// After release frameFeeder is null, so queueFrame does nothing.
		if (this.frameFeeder != null) {
			this.frameFeeder.release();
			this.frameFeeder = null;
		}
	}
}
