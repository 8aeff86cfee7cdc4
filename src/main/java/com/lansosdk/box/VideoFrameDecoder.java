/*
 * Decodes single frames of a file's first video track on demand and renders them to a GL texture.
 * prepare() sets up a MediaExtractor, a MediaCodec that outputs to a Surface backed by an external
 * texture, and an offscreen FrameBuffer. decodeFrameAt() either keeps decoding from the current
 * position or seeks first, then pumps input and output buffers until a suitable frame is rendered
 * to the Surface. awaitFrame() latches that image, drawFrame() copies it into the offscreen target
 * and returns its texture id, and onFrameAvailable signals awaitFrame from the callback thread
 * through frameLock.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/** 视频帧解码器: 按时间点Seek到对应的关键帧,然后解码直到对应的位置, 并把解码后的图像渲染到纹理上.
 */
public final class VideoFrameDecoder implements SurfaceTexture.OnFrameAvailableListener {
	private int width;
	private int height;
	private String filePath;
	private MediaCodec decoder = null;
	private MediaExtractor extractor;
	private long durationUs = 0L;
	/**
	 * Time between frames in microseconds; half of it is the tolerance isFrameDue allows around
	 * the target.
	 */
	private long frameIntervalUs;
	/**
	 * -1 means the decoder position is unknown (before the first decode or after end of stream),
	 * which makes the next decodeFrameAt seek.
	 */
	private long lastPtsUs = -1L;
	private FrameBuffer renderTarget = null;
	private GlFilterRenderer drawer;
	private GeometryBuffer passThroughFilter = null;
	private final GlVertexBuffer vertexBuffer = new GlVertexBuffer(GlConstants.DEFAULT);
	private boolean started = false;
	private Surface surface;
	private SurfaceTexture surfaceTexture;
	private Object frameLock = new Object();
	private AtomicBoolean frameAvailable = new AtomicBoolean(false);
	private int[] textureIds = new int[1];
	private float[] transformMatrix;

	private long targetUs = 0L;
	private AtomicBoolean frameReady = new AtomicBoolean(false);
	private AtomicBoolean frameOutput;
	/**
	 * Becomes true with the first output buffer; until then waitForFrame uses a very long timeout.
	 */
	private boolean hasOutput;
	/**
	 * True for waits started with seekEnd false; lets drainOutput render a frame after two outputs
	 * even when none was due.
	 */
	private boolean forwardPlay;
	private int outputCount;
	private boolean endOfStream;
	
	private AtomicBoolean released;
	private AtomicBoolean cancelled;
	private long timeoutMs;
	private long startTimeMs;
	private int defaultWaitMs;


	
	
	public VideoFrameDecoder(AudioSource2 source) {
		this.frameOutput = new AtomicBoolean(false);
		this.hasOutput = false;
		this.forwardPlay = false;
		this.outputCount = 0;
		this.endOfStream = false;
		this.cancelled = new AtomicBoolean(false);
		this.timeoutMs = 60L;
		this.startTimeMs = 0L;
		this.defaultWaitMs = 40;
		this.filePath = source.filePath;
		this.width = source.getWidth();
		this.height = source.getHeight();
		this.frameIntervalUs = source.getFrameIntervalUs();
		this.released = new AtomicBoolean(false);
		this.drawer = new GlFilterRenderer(this.vertexBuffer);
	}

	/**
	 * A frame is due when it is within half a frame interval of the target or later than it. With
	 * a 40000 us interval and target 1000000, pts 985000 is due (15000 < 20000) but pts 960000 is
	 * not. An early frame still counts as due once more than timeoutMs has passed since
	 * startTimeMs.
	 */
	private boolean isFrameDue(long ptsUs, long targetUs) {
		boolean due = Math.abs(ptsUs - targetUs) < this.frameIntervalUs / 2L ? true : (ptsUs <= targetUs ? false : true);
		if (!due) {
			long nowMs = MediaUtils.currentTimeMs();
			if (nowMs - this.startTimeMs > this.timeoutMs) {
				due = true;
			}
		}

		return due;
	}

	/**
	 * Resets the per-wait state, then feeds and drains the codec until a frame is rendered,
	 * cancel() is called or the timeout passes. The timeout is 40 ms when seekEnd is true and 100
	 * ms otherwise, replaced by 2000000 ms while the codec has produced no output yet. Returns
	 * whether a frame was rendered or end of stream was reached.
	 */
	private boolean waitForFrame(long wantUs, boolean seekEnd) {
		this.targetUs = wantUs;
		this.startTimeMs = MediaUtils.currentTimeMs();
		this.forwardPlay = !seekEnd;
		if (seekEnd) {
			this.timeoutMs = 40L;
		} else {
			this.timeoutMs = 100L;
		}

		// 尚未有任何输出时, 放宽等待时间.
		if(!hasOutput){
			this.timeoutMs = 2000000;
		}

		this.outputCount = 0;
		this.frameReady.set(false);
		this.frameOutput.set(false);
		// Cleared here, so cancel() only stops a wait that is already in progress.
		this.cancelled.set(false);
		this.drainOutput();
		long startTime = System.currentTimeMillis();

		while (!this.frameOutput.get() && !this.cancelled.get()) {
			boolean drained = this.drainOutput();
			if (drained) {
				break;
			}

			long elapsed = MediaUtils.currentTimeMs() - startTime;
			if (elapsed > this.timeoutMs)
				break;
		}
		// Logged only for forward waits, which normally force a frame out after two outputs.
		if (!this.frameReady.get() && this.forwardPlay) {
			LSOLog.w("frame pool error play status is not update image." + "wantUs:" + wantUs + " current:" + this.lastPtsUs);
		}
		return this.frameReady.get();
	}

	private boolean seekAndWait(long wantUs, boolean seekEnd) {

		this.startTimeMs = 	MediaUtils.currentTimeMs();
		// Seeks only for targets inside [0, durationUs); any other value keeps decoding from the
		// current position. With seekEnd it jumps to the sync frame closest to the target,
		// otherwise to the one at or before it. flush() drops buffers queued before the seek.
		if (wantUs >= 0L && wantUs < this.durationUs) {
			this.endOfStream = false;
			if (seekEnd) {
				this.extractor.seekTo(wantUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
			} else {
				this.extractor.seekTo(wantUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			}
			this.decoder.flush();
		}
		boolean ready = this.waitForFrame(wantUs, seekEnd);
		return ready;
	}

	/**
	 * Queues at most one sample, waiting up to 100 us for a free input buffer, and returns false
	 * when none was free. An empty read means the extractor has no samples left, so an
	 * end-of-stream buffer is queued instead.
	 */
	private boolean feedInput() {
		synchronized (this) {
			int inputIndex = -1;
			int readNumBytes = 0;
			long presentationTimeUs = 0L;
			boolean ret = true;

			ByteBuffer[] mInputBuffers = decoder.getInputBuffers();
			inputIndex = decoder.dequeueInputBuffer(100L);
			if (inputIndex >= 0) {
				ByteBuffer inBuffer = mInputBuffers[inputIndex];
				((Buffer) inBuffer).clear();
				readNumBytes = extractor.readSampleData(inBuffer, 0);
				presentationTimeUs = extractor.getSampleTime();
				if (readNumBytes <= 0) {
					decoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					this.endOfStream = true;
				} else {
					decoder.queueInputBuffer(inputIndex, 0, readNumBytes, presentationTimeUs, 0);
					this.extractor.advance();
					this.endOfStream = false;
				}
			} else
				ret = false;
			return ret;
		}
	}

	
	/**
	 * Feeds one input sample, then takes at most one output buffer, waiting up to 100 us. Returns
	 * true only when that buffer was rendered to the surface. Timeouts and format or buffer-change
	 * notices return false, so the caller's loop keeps going.
	 */
	private boolean drainOutput(){
		if (!started) {
			LSOLog.e( "feed slice error. before not start....");
			return false;
		}
		this.feedInput();
		MediaCodec.BufferInfo decodeInfo=new MediaCodec.BufferInfo();
		boolean releaseResult = false;
		int indexDec = decoder.dequeueOutputBuffer(decodeInfo, 100L);
		switch (indexDec) {
			case MediaCodec.INFO_TRY_AGAIN_LATER:							//超时时间内没有可用缓存
				break;
			case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:						//输出格式发生变化
				decoder.getOutputFormat();
				break;
			case  MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:					//输出缓存区发生变化
				break;
			default:
				if( indexDec < 0 ){
					LSOLog.e( "unexpected result dequeueOutputBuffer: " + indexDec);
				}else{
					int decoderStatus = indexDec;
					releaseResult = false;
					// An empty buffer is never rendered; a non-empty one is rendered when
					// isFrameDue accepts its timestamp.
					if (decodeInfo.size != 0 && isFrameDue(decodeInfo.presentationTimeUs, this.targetUs)) {
						releaseResult = true;
					}
					
					this.frameReady.set(releaseResult);
					this.outputCount++;
					this.frameOutput.set(releaseResult);
					// In forward mode the second and later outputs of one wait are rendered even
					// when not due. With target 1000000 and outputs at 900000 and 940000, the one
					// at 940000 is rendered. frameOutput stays false here, but returning true ends
					// the wait loop.
					if (!releaseResult && this.forwardPlay && this.outputCount >= 2) {
						this.frameReady.set(true);
						releaseResult = true;
					}

					hasOutput = true;
					// The boolean tells the codec whether to render this buffer to the surface or
					// drop it.
					decoder.releaseOutputBuffer(decoderStatus, releaseResult);
					this.lastPtsUs = decodeInfo.presentationTimeUs;
					// Flag 4 is end of stream; lastPtsUs -1 makes the next decodeFrameAt seek.
					if ((decodeInfo.flags & 4) != 0) {
						this.frameReady.set(true);
						this.lastPtsUs = -1L;
					}
					if (releaseResult) {
						return true;
					}
					break;
				}

		}
		return false;
	}

	private void updateTexture() {
		this.surfaceTexture.updateTexImage();
		this.surfaceTexture.getTransformMatrix(this.transformMatrix);
		this.frameAvailable.set(false);
	}

	/**
	 * Selects the first track whose MIME type starts with "video/". Returns false when there is no
	 * such track, when the file cannot be opened or when the track has no duration. It creates GL
	 * objects, so it must run with a current GL context before any decode or draw call.
	 */
	public final boolean prepare() {
		this.extractor = new MediaExtractor();
		MediaFormat mediaFormat = null;
		String mediaMime = null;

		try {
			this.extractor.setDataSource(this.filePath);

			for (int i = 0; i < this.extractor.getTrackCount(); i++) {
				mediaFormat = this.extractor.getTrackFormat(i);
				mediaMime = mediaFormat.getString("mime");
				if (mediaMime.startsWith("video/")) {
					this.extractor.selectTrack(i);
					this.durationUs = mediaFormat.getLong("durationUs");
					break;
				}
				mediaFormat = null;
			}
		} catch (Exception e) {
			LSOLog.e("Decoder ", e);
			return false;
		}

		if (mediaFormat == null) {
			return false;
		} else {
			this.transformMatrix = new float[16];
			this.drawer.setScale(1.0F, 1.0F);
			this.textureIds[0] = TextureFactory.createExternalTexture();

			this.surfaceTexture = new SurfaceTexture(this.textureIds[0]);
			this.surfaceTexture.setOnFrameAvailableListener(this);

			this.surface = new Surface(this.surfaceTexture);
			this.passThroughFilter = new GeometryBuffer();
			this.renderTarget = new FrameBuffer(this.width, this.height);

			try {
				this.decoder = MediaCodec.createDecoderByType(mediaMime);
				// Configuring with the surface sends decoded frames to surfaceTexture's external
				// texture rather than to output byte buffers.
				this.decoder.configure(mediaFormat, this.surface, null, 0);
				this.lastPtsUs = -1L;
				this.decoder.start();
				this.started = true;
				return true;
			} catch (Exception e) {
				LSOLog.e( "Decoder ", e);
				return false;
			}
		}
	}

	// 目标时间在当前帧之后且相距不远时继续解码, 否则先seek再解码.
	// 已解码到结尾附近时总是重新seek.
	public final boolean decodeFrameAt(long wantUs, boolean seekForward) {
		// Continues decoding without a seek only when a position is known and the decoder has not
		// hit end of stream past 80% of the duration. With seekForward the target must lie 0 to
		// 500000 us ahead: with lastPtsUs 2000000, want 2300000 continues and want 2600000 seeks.
		// Without seekForward, any target at or after lastPtsUs continues.
		if (!(this.endOfStream && this.lastPtsUs > this.durationUs * 0.8f) && this.lastPtsUs != -1L) {
			if (seekForward) {
				if (wantUs >= this.lastPtsUs && wantUs - this.lastPtsUs <= 500000L) {
					return waitForFrame(wantUs, true);
				}
			} else if (wantUs >= this.lastPtsUs) {
				return waitForFrame(wantUs, false);
			}
		}
		return seekAndWait(wantUs, seekForward);
	}

	
	/**
	 * May be called from another thread; it ends only a waitForFrame loop that is already running.
	 */
	public final void cancel() {
		this.cancelled.set(true);
	}

	/**
	 * Copies the latest latched frame into the offscreen target at the video's size, applying the
	 * SurfaceTexture transform, and returns the target's texture id. Call awaitFrame first so
	 * transformMatrix matches the image; prepare() must have succeeded.
	 */
	public final int drawFrame() {
		this.renderTarget.alpha = 1.0F;
		GlViewport.set(this.width, this.height);
		this.renderTarget.bind();
		this.drawer.draw(this.passThroughFilter ,this.textureIds[0] ,this.transformMatrix );
		
		GlUtils.glBindFramebuffer(0);
		return this.renderTarget.getTexture();
	}

	/**
	 * Waits at most 40 ms for onFrameAvailable, checking the flag again inside the lock so a
	 * signal between the two checks is not missed. It then latches the newest image and returns
	 * true even when the wait timed out.
	 */
	protected final boolean awaitFrame() {
		if (!this.frameAvailable.get()) {
			synchronized (this.frameLock) {
				if (!this.frameAvailable.get()) {
					try {
						this.frameLock.wait(40L);
					} catch (InterruptedException e) {
						LSOLog.w( "wait timed InterruptedException ");
					}
				}
			}
		}

		this.updateTexture();
		this.frameAvailable.set(false);
		return true;
	}

	/**
	 * Each resource is freed at most once: the texture id is zeroed, the target and codec fields
	 * are nulled, and released guards the codec. Errors from stop() are only logged, so release
	 * still continues.
	 */
	public final void release() {
		if (this.textureIds[0] > 0) {
			GlUtils.glDeleteTextures(1, this.textureIds);
			this.textureIds[0] = 0;
		}

		if (this.renderTarget != null) {
			this.renderTarget.release();
			this.renderTarget = null;
		}

		if (this.decoder != null) {
			if (this.started && !this.released.get()) {

				try {
					this.decoder.stop();
				} catch (IllegalStateException e) {
					LSOLog.e("released:" + this.released.get(), e);
				}

				this.started = false;
			}

			if (!this.released.get()) {
				this.decoder.release();
				this.released.set(true);
			}
			this.decoder = null;
		}

		if (this.extractor != null) {
			this.extractor.release();
			this.extractor = null;
		}

	}

	@Override
	public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized (this.frameLock) {
			this.frameAvailable.set(true);
			this.frameLock.notifyAll();
		}
	}
}
