/*
 * Draws a decoded video as one layer of a drawing pad, with optional sub-layers drawn over it and
 * optional listeners that can replace or blend each frame. applyOption builds the frame reader
 * from the option and must run before the first onDraw, which sizes its buffers from the reader.
 * onSetup builds the projection and the sub-layer group, then wakes onWaitFrame. onDraw pulls YUV
 * frames by layer time into yuvBuffer, uploads them to a texture, runs the listeners and hands the
 * texture to the base layer; onUpdate then draws it to the pad or pauses the sub-layers.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.EGLContext;

import com.lansosdk.LanSongAe.parser.AeParser;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongMaskBlendFilter;

import java.nio.ByteBuffer;

public class VideoFrameLayer extends Layer {

	private final GlVertexBuffer glDrawer = new GlVertexBuffer(GlConstants.DEFAULT_SHAPE);

	/**
	 * Guards frameReady: onSetup sets it and notifies, and onWaitFrame waits on it.
	 */
	private final Object frameLock = new Object();
	private float[] mvpMatrix = new float[16];
	private volatile boolean frameReady = false;

	private YuvTextureRenderer frameEncoder = null;
	/**
	 * Microseconds per source frame, set in applyOption; the pacing in onDraw draws a frame a
	 * third of an interval early and skips frames once a whole interval behind.
	 */
	private long frameIntervalUs = 0;

	protected long startTime = 0;
	protected long endTime = 0;

	private VideoFrameReader videoSource;

	private LayerGroup subLayerGroup;

	private FrameBuffer blendRenderer = null;
	private LanSongMaskBlendFilter maskBlendFilter = null;

	private ByteBuffer outBuffer = null;
	private ByteBuffer customBuffer = null;

	private OnTextureOutListener textureOutListener;
	private OnBridaTixSDKFrameOutListener sdkFrameOutListener;
	private OnCustomFrameOutListener customFrameOutListener;
	public EGLContext mEGLContext;
	private int customTextureId = -1;

	private boolean pendingStart = false;
	private boolean keepAlive = false;

	/**
	 * Set after the first fetch so the initial frame is drawn at once, without the timing check.
	 */
	private boolean firstFrameDecoded = false;

	/**
	 * Holds the latest decoded frame at one and a half bytes per pixel and is allocated on the
	 * first onDraw; fetchFrame fills it only when the entry's data has exactly that length, and
	 * frameAvailable marks a frame not yet drawn.
	 */
	private byte[] yuvBuffer=null;
	private long  frameTimestamp;
	private boolean frameAvailable=false;

	private int rotationAngle=0;

	private boolean decoderStarted=false;

	public VideoFrameLayer(Context ctx, int Width, int Height, int wxh, int wxhByte,
						   LanSongFilter filter, DrawPadUpdateMode updateMode) {
		super(wxh, wxhByte, filter, updateMode);

		layerWidth = Width;
		layerHeight = Height;
		renderer = new GlFilterRenderer(this.glDrawer);

		originalWidth = Width;
		originalHeight = Height;
	}

	/**
	 * Polls the reader for one frame, sleeping 2 ms between empty polls and giving up after 11
	 * empty polls or when the reader ends. A frame of the right size is copied into yuvBuffer with
	 * its timestamp, and its flags are taken as the rotation; any non-null entry is released back
	 * to the reader, even one whose size does not match.
	 */
	private void fetchFrame() {
		int times = 0;
		while (times <= 10) {
			if (videoSource.isEnd()) {
				break;
			}
			FrameBufferEntry entry = videoSource.pollFrame();
			if (entry == null) {
				times++;
				MediaUtils.sleep(2);
				continue;
			}
			
			if (entry.primaryData != null) {
				if (yuvBuffer != null && yuvBuffer.length == entry.primaryData.length) {
					MediaUtils.copyArray(entry.primaryData, 0, yuvBuffer, 0, yuvBuffer.length);
					frameAvailable=true;
					frameTimestamp = entry.timestamp;
					rotationAngle=entry.flags;
				}
			}
			videoSource.releaseFrame();
			break;
		}
		// Only reached after 11 empty polls, since a received frame or the reader's end leaves the
		// loop with times at 10 or below.
		if (times > 10) {
			LSOLog.e("video cannot get one frame maybe finish. check time: " + times);
		}
	}

	
	private byte[] rotateBuffer=null;
	private byte[] rotateBuffer2=null;
	/**
	 * Rotates a frame in place: it is copied to planar form in rotateBuffer, rotated into
	 * rotateBuffer2 and copied back into src with the rotated stride, so for 90 or 270 a 1280x720
	 * frame comes back laid out as 720x1280 in the same array. Any other angle leaves src
	 * untouched.
	 */
	private void rotateYuv(byte[] src, int rotation, int w, int h) {
		int width,height;
		if (rotation == 90 || rotation == 180 || rotation == 270) {
			
			// The scratch buffers are sized once, from the first call's dimensions.
			if(rotateBuffer==null){
				rotateBuffer=MediaUtils.allocateBytes((w * h * 3) / 2);
				rotateBuffer2=MediaUtils.allocateBytes((w * h * 3) / 2);
			}
			AeParser.copyToPlanar(src, w, rotateBuffer, w, w, h);

			if (rotation == 90) {
				AeParser.rotate90(rotateBuffer, rotateBuffer2, w, h);
				width =h; height = w;
			}else if (rotation == 180) {
				AeParser.rotate180(rotateBuffer, rotateBuffer2, w, h);
				width =w; height = h;
			}else{
				AeParser.rotate270(rotateBuffer, rotateBuffer2, w, h);
				width =h; height = w;
			}
			
			// copy to the data.
			AeParser.copyFromPlanar(rotateBuffer2, width, src, width, width, height);
		}
	}


	private void pauseSubLayers(){
		if (subLayerGroup != null) {
			subLayerGroup.pause();
		}
	}

	private void resumeSubLayers(){
		if (subLayerGroup != null) {
			subLayerGroup.resume();
		}
	}

	/**
	 * Builds the reader from the option. A crop sets the layer size to the crop size, and a
	 * positive scale size then overrides it. frameIntervalUs comes from the frame rate, e.g. 25
	 * fps gives 1000000/25 = 40000 us. If setPendingStart(true) was called first, the reader
	 * starts decoding here, before the main layer starts.
	 */
	protected final void applyOption(LSOVideoOption option) {
		if (option != null) {
			videoSource= new VideoFrameReader(option.mediaSource);
			videoSource.setLooping(option.looping);
			frameIntervalUs = (long) (1000000f / option.mediaSource.vFrameRate);
			videoSource.startTime = this.startTime;  //更新解码器里的相对时间戳.
			
			if(option.rotateAngle!=0) {
				videoSource.setRotateAngle(option.rotateAngle);
			}
			if(option.cutEnabled){
				videoSource.setCutRange(option.cutStart, option.cutEnd);
			}
			if(option.cropEnabled){ //如果需要crop,修改本层输出的分辨率. 和crop比例.. 
				videoSource.setCropRect(option.cropX, option.cropY, option.cropWidth, option.cropHeight);
				layerWidth=option.cropWidth;
				layerHeight=option.cropHeight;
			}
			
			if (option.scaleWidth > 0 && option.scaleHeight > 0) {
				layerWidth = option.scaleWidth;
				layerHeight = option.scaleHeight;
			}
			
			sdkFrameOutListener=option.frameOutListener;
			customFrameOutListener=option.customFrameOutListener;

			if(option.cutEnabled){
				videoSource.setCutRange(option.cutStart, option.cutEnd);
			}
			
			if (this.pendingStart) {
				this.videoSource.start();
			}
		}
	}

	protected final void setPendingStart(boolean isPendingStart) {
		this.pendingStart = isPendingStart;
	}

	/**
	 * Builds an orthographic projection in pad pixels and centres the layer on the pad, only when
	 * the pad has a size. The sub-layer group exists only from here on, so the sub-layer methods
	 * return null or 0 before setup.
	 */
	@Override
	protected final int onSetup() {
		super.onSetup();
		if (padWidth > 0 && padHeight > 0) {
			MatrixUtils.setOrtho(mvpMatrix, 0, padWidth, 0, padHeight);
			renderer.setPosition(padWidth / 2.0f, padHeight / 2.0f);
			renderer.setSize(layerWidth, layerHeight);
		}

		subLayerGroup = new LayerGroup(padWidth, padHeight, 1);
		subLayerGroup.setLayerSize(layerWidth, layerHeight);

		prepareDraw();

		setOutputSize(layerWidth, layerHeight);

		// Releases any thread blocked in onWaitFrame; it comes last so that waiters see a fully
		// set-up layer.
		synchronized (this.frameLock) {
			this.frameReady = true;
			this.frameLock.notify();
		}
		return 0;
	}

	protected final void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	@Override
	protected final void onDraw() {
		
		// The texture renderer and yuvBuffer are sized from the reader, so applyOption must have
		// run before the first draw; this allocation happens even when the layer is already past
		// endTime.
		if(frameEncoder==null){
			frameEncoder = new YuvTextureRenderer(padWidth, padHeight, this.videoSource.getWidth(), this.videoSource.getHeight(), true);
			yuvBuffer = MediaUtils.allocateBytes( (this.videoSource.getWidth() *this.videoSource.getHeight()) *3/2);
		}
		
		if (currentTime > this.endTime) {
			return;
		}

		boolean needDrawFrame=false;
		
		// Before the main layer starts, a pending-start layer fetches one frame and draws it once
		// as a still preview.
		if (pendingStart && !firstFrameDecoded) {
			this.fetchFrame();
			firstFrameDecoded = true;
			rotationAngle=this.videoSource.rotation;
			needDrawFrame=true;
		} else {
			if (isStarted()) { // 主层开始后.
				if (this.videoSource != null&& !this.videoSource.started) {
					this.videoSource.start();
				}
				
				// The first decode after start fetches twice, keeping the later frame, and draws
				// it at once; afterwards a frame is fetched only once the previous one has been
				// drawn.
				if (!firstFrameDecoded) {
					this.fetchFrame();
					this.fetchFrame();
					firstFrameDecoded = true;
					decoderStarted=true;
					needDrawFrame=true;
				}else{
					if(frameAvailable==false){
						this.fetchFrame();
						decoderStarted=true;
					}
				}
			} else {
				
				// Once the main layer is no longer started after decoding, the decoder flag is
				// cleared. The reader is kept until onRelease, so later calls can still use it.
				if(decoderStarted){
					decoderStarted=false;
				}
			
				
			}
		}
		
		// With 40000 us frames, a frame at 1000000 us is drawn once layer time passes 986667 us.
		// At a layer time of 1100000 it is past 1040000, so a new frame is fetched. With that
		// frame at 1040000 the time is still past 1080000, so another is fetched. At 1080000 the
		// time is not past 1120000, so that frame is drawn.
		if(frameAvailable && needDrawFrame==false){
			long subtime = currentTime - this.startTime;
			long framePTS = frameTimestamp;

			// draw once the layer time has reached the current frame.
			if (subtime > (framePTS - (frameIntervalUs / 3))) {

				// more than one frame behind: skip frames to catch up.
				if (subtime > (framePTS + frameIntervalUs)) {
					this.fetchFrame();
					if (subtime > (frameTimestamp + frameIntervalUs)) {
						this.fetchFrame();
					}
					if (subtime > (frameTimestamp + frameIntervalUs)) {
						this.fetchFrame();
					}
				}
				needDrawFrame=true;
			}
		}
		
		
		if(needDrawFrame){
			if(frameEncoder!=null){
				
				// The SDK listener may return a replacement frame: null falls back to yuvBuffer,
				// and a result of another length is logged and then used as returned.
				byte[] frame=yuvBuffer;
				if(sdkFrameOutListener!=null){
					int frameW=this.videoSource.getWidth();
					int frameH=this.videoSource.getHeight();
					
					frame= sdkFrameOutListener.onVideoFrameOut(yuvBuffer, frameW, frameH, rotationAngle);
					if(frame==null) {
						frame=yuvBuffer;
						LSOLog.e(" OnBridaTixSDKFrameOutListener return null. use original data.");
					}else if(frame.length!= (frameW*frameH*3/2)){
						LSOLog.e(" OnBridaTixSDKFrameOutListener return error. length is not equal.");
					}
				}
				frameEncoder.upload(frame, false, true);
			}
			
			// Renders the uploaded frame into the renderer's texture, which becomes the layer
			// input unless a listener below replaces it.
			frameEncoder.render();
			int videoTextureId = frameEncoder.getTextureId();

			// The texture listener gets an RGBA copy of the frame, turned upright for the rotation
			// angle, and may return a texture that the mask blend filter blends over the video;
			// the blend result replaces the video texture only when positive.
			if (this.textureOutListener != null) {
				if (blendRenderer == null) {
					blendRenderer = new FrameBuffer(layerWidth, layerHeight);
					maskBlendFilter = new LanSongMaskBlendFilter();
					setBlendFilter(maskBlendFilter);
				}

				int videoWidth=this.videoSource.getWidth();
				int videoHeight=this.videoSource.getHeight();
				// The RGBA buffers hold four bytes per pixel at the source size and are allocated
				// once; a 90 or 270 rotation swaps width and height but keeps the pixel count, so
				// they still fit.
				if (outBuffer == null) {
					outBuffer = ByteBuffer.allocate(videoWidth * videoHeight * 4);
				}
				if (customBuffer == null) {
					customBuffer = ByteBuffer.allocate(videoWidth * videoHeight * 4);
				}
				
				int w=videoWidth;
				int h=videoHeight;
				
				// rotateYuv rotates yuvBuffer itself, so every later use of yuvBuffer in this draw
				// sees the rotated frame.
				if (rotationAngle == 90 || rotationAngle == 270) {
					rotateYuv(yuvBuffer, rotationAngle, videoWidth, videoHeight);
					w = videoHeight;
					h = videoWidth;
				}else if(rotationAngle==180){
					rotateYuv(yuvBuffer, rotationAngle, videoWidth, videoHeight);
				}
				
				AeParser.toRgba(yuvBuffer, w, outBuffer.array(), w * 4, w, h);

				int onTextureOutTextureId = this.textureOutListener.onTextureOut(this.mEGLContext, outBuffer, w,
						h);

				if (onTextureOutTextureId > 0) {
					maskBlendFilter.setSecondTextureId(onTextureOutTextureId);
					int blendTextureId = renderBlendFilter(videoTextureId);
					if (blendTextureId > 0) {
						videoTextureId = blendTextureId;
					}
				} else {
					LSOLog.e("onTextureOutListener.onTextureOut <=0 . value is :" + onTextureOutTextureId);
				}

			}

			if (this.customFrameOutListener != null) {

				if (blendRenderer == null) {
					blendRenderer = new FrameBuffer(layerWidth, layerHeight);
					maskBlendFilter = new LanSongMaskBlendFilter();
					setBlendFilter(maskBlendFilter);
				}

				int videoWidth=this.videoSource.getWidth();
				int videoHeight=this.videoSource.getHeight();
				if (outBuffer == null) {
					outBuffer = ByteBuffer.allocate(videoWidth * videoHeight * 4);
				}
				if (customBuffer == null) {
					customBuffer = ByteBuffer.allocate(videoWidth * videoHeight * 4);
				}
				
				int w=videoWidth;
				int h=videoHeight;
				
				// When both listeners are set, yuvBuffer has already been rotated once above, so
				// it is not rotated again here.
				boolean alreadyRotated = this.textureOutListener != null;
				if (rotationAngle == 90 || rotationAngle == 270) {
					if (!alreadyRotated) {
						rotateYuv(yuvBuffer, rotationAngle, videoWidth, videoHeight);
					}
					w=videoHeight;
					h=videoWidth;
				}else if(rotationAngle==180 && !alreadyRotated){
					rotateYuv(yuvBuffer, rotationAngle, videoWidth, videoHeight);
				}
				
				AeParser.toRgba(yuvBuffer, w, outBuffer.array(), w * 4, w, h);

				// The custom listener fills customBuffer. A return of 101 blends it over the video
				// through the mask filter, 102 loads it as a texture that replaces the video
				// texture, and any other value keeps the video texture.
				int type = this.customFrameOutListener.onCustomFrameOut(outBuffer, customBuffer, w, h);

				if (type == 101) {
					maskBlendFilter.setByteBuffer(customBuffer, w, h);
					videoTextureId = this.renderBlendFilter(videoTextureId);
				} else if (type == 102) {

					// customTextureId is passed back to the loader, and a result of -1 keeps the
					// video texture.
					this.customTextureId = GlUtils2.loadRawTexture(customBuffer, w, h, this.customTextureId);

					if (this.customTextureId != -1) {
						videoTextureId = this.customTextureId;
					}
				}

			}

			// Sub-layers are drawn onto the layer texture with the final video texture before the
			// base class draws.
			setInputTexture(videoTextureId);

			int layerTexture = this.getLayerTexture();
			if (this.subLayerGroup != null) {
				this.subLayerGroup.drawSubLayers(videoTextureId, layerTexture);
			}
			super.onDraw();
			
			// Cleared only after a draw, so the next started onDraw fetches a new frame.
			frameAvailable=false;
		}
	}

	/**
	 * Past endTime without keepAlive, the layer draws nothing and its sub-layers pause. Otherwise
	 * the layer texture is drawn while the main layer runs and the reader has not ended, while a
	 * pending start shows the preview frame, or while keepAlive holds the last frame; any other
	 * case pauses the sub-layers and returns before they could resume.
	 */
	@Override
	protected final void onUpdate() {
		if (currentTime > this.endTime && !this.keepAlive) {
			this.pauseSubLayers();
		} else {

			if (isStarted() && !this.videoSource.isEnd()) {// 主图层开始
				// The first draw after start ends preview mode, so a later stop without keepAlive
				// pauses the sub-layers instead of showing the preview.
				pendingStart = false;
				renderer.draw(drawFilter, getLayerTexture(), mvpMatrix);

			} else {
				if (pendingStart) {
					renderer.draw(drawFilter, getLayerTexture(), mvpMatrix);
				} else {
					if (!keepAlive) {
						pauseSubLayers();
						return;
					}else{
						renderer.draw(drawFilter, getLayerTexture(), mvpMatrix);
					}
				}
			}

			this.resumeSubLayers();
		}
	}

	@Override
	protected final void onResume() {
		super.onResume();
		if (this.subLayerGroup != null) {
			this.subLayerGroup.resume();
		}
	}

	@Override
	protected final void onPause() {
		super.onPause();
		if (this.subLayerGroup != null) {
			this.subLayerGroup.pause();
		}
	}

	@Override
	protected final void onStop() {
		super.onStop();
		if (this.subLayerGroup != null) {
			this.subLayerGroup.stop();
		}
	}

	/**
	 * Frees the texture renderer and the reader; the sub-layer group is dropped, so the sub-layer
	 * methods return null or 0 afterwards.
	 */
	@Override
	protected final void onRelease() {
		super.onRelease();
		if (this.frameEncoder != null) {
			this.frameEncoder.release();
		}
		if (this.videoSource != null) {
			this.videoSource.release();
		}
		if (this.subLayerGroup != null) {
			this.subLayerGroup.release();
			this.subLayerGroup = null;
		}
	}

	/**
	 * blocks until setup() has finished and set the frameReady variable
	 */
	@Override
	protected final boolean onWaitFrame() {
		synchronized (this.frameLock) {
			// If setup() has already run, the flag is set and this returns at once. Interrupts
			// are swallowed and the wait goes on.
			while (!this.frameReady) {
				try {
					this.frameLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		return this.frameReady;
	}

	public void setOnTextureOutListener(OnTextureOutListener listener) {
		this.textureOutListener = listener;
	}

	/**
	 * addSubLayer and createSubLayer do the same; each returns null before onSetup or after
	 * onRelease.
	 */
	public SubLayer addSubLayer() {
		if (this.subLayerGroup != null) {
			return this.subLayerGroup.addSubLayer();
		} else {
			return null;
		}
	}

	public SubLayer createSubLayer() {
		if (this.subLayerGroup != null) {
			return this.subLayerGroup.addSubLayer();
		} else {
			return null;
		}
	}

	public int getSubLayerSize() {
		if (this.subLayerGroup != null) {
			return this.subLayerGroup.getSubLayerSize();
		} else {
			return 0;
		}
	}

	public SubLayer addSubLayerUseMainFilter(boolean use) {
		if (this.subLayerGroup != null) {
			return this.subLayerGroup.addSubLayerUseMainFilter(use);
		} else {
			return null;
		}
	}

	public SubLayer createSubLayerUseMainFilter(boolean use) {
		if (subLayerGroup != null) {
			return subLayerGroup.addSubLayerUseMainFilter(use);
		} else {
			return null;
		}
	}

	/**
	 * Returns false until applyOption has built a reader.
	 */
	public boolean isFrameEnd() {
		if (videoSource != null) {
			return videoSource.isEnd();
		} else {
			return false;
		}
	}

	public void removeSubLayer(SubLayer subLayer) {
		if (subLayer != null && subLayerGroup != null) {
			subLayerGroup.removeSubLayer(subLayer);
		}
	}

	public void removeAllSubLayer() {
		if (subLayerGroup != null) {
			subLayerGroup.removeAllSubLayer();
		}
	}
	
	/**
	 * Only logs; the layer's startTime and endTime stay unchanged.
	 */
	@Override
	public void setDisplayTimeRange(long s, long e) {
		LSOLog.e("setDisplayTimeRange ERROR.  use addVideoLayer to set time range.");
	}

}
