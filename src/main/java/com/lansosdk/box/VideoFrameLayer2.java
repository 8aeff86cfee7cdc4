/*
 * Draws a video as one layer of a drawing pad by asking a frame source for the texture at the
 * current layer time, with an optional crop pass and sub-layers drawn over it. The constructor
 * reads size, looping and crop from the option. onSetup applies the cut range and builds the
 * projection, the sub-layer group and, for a real crop, the crop renderer, then wakes onWaitFrame.
 * Each onDraw fetches the texture for currentTime minus startTime and gives it to the base layer,
 * and onUpdate decides whether the pad draws it or the sub-layers pause.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.EGLContext;

import com.lansosdk.LanSongFilter.LanSongFilter;

public class VideoFrameLayer2 extends Layer {

	private final GlVertexBuffer glDrawer = new GlVertexBuffer(GlConstants.DEFAULT_SHAPE);

	private final Object frameLock = new Object();
	private float[] mvpMatrix = new float[16];
	private volatile boolean frameReady = false;

	private YuvTextureRenderer frameEncoder = null;

	protected long startTime = 0;
	protected long endTime = 0;

	private VideoLayer videoSource;

	private LayerGroup subLayerGroup;

	public EGLContext mEGLContext;

	private boolean pendingStart = false;
	private boolean keepAlive = false;

	/**
	 * Marks that the pending-start preview frame has been taken.
	 */
	private boolean startedOnce = false;
	private FrameRenderer2 cropTransform = null;
	private int cropX;
	private int cropY;
	private int cropWidth;
	private int cropHeight;

	private AudioSource2 sourceInfo;
	private LSOVideoOption videoOption;

	public VideoFrameLayer2(Context ctx, LSOVideoOption videoOption, int wxh, int wxhByte, LanSongFilter filter,
			DrawPadUpdateMode updateMode) {
		super(wxh, wxhByte, filter, updateMode);

		videoSource = new VideoLayer(videoOption.mediaSource);
		this.videoOption = videoOption;
		sourceInfo = videoOption.mediaSource;
		videoSource.setLooping(videoOption.looping);

		/*
		 * 默认的输出宽高.
		 */
		this.cropX = 0;
		this.cropY = 0;
		this.cropWidth = sourceInfo.getWidth();
		this.cropHeight = sourceInfo.getHeight();

		layerWidth = sourceInfo.getWidth();
		layerHeight = sourceInfo.getHeight();
		renderer = new GlFilterRenderer(this.glDrawer);

		originalWidth = sourceInfo.getWidth();
		originalHeight = sourceInfo.getHeight();

		// The layer takes the requested crop size, while the crop rectangle is clamped to the
		// frame: with a 1280-wide source, cropX 1000 and cropWidth 400 reach 1400, so the width
		// becomes 280. A rectangle that clamps to zero or less is logged, and the full frame is
		// kept.
		if (videoOption.cropEnabled) {

			layerWidth = videoOption.cropWidth;
			layerHeight = videoOption.cropHeight;

			int addcropW = videoOption.cropWidth;
			int addcropH = videoOption.cropHeight;
			int addcropX = videoOption.cropX;
			int addcropY = videoOption.cropY;
			if (addcropX + addcropW >= sourceInfo.getWidth()) {
				addcropW = sourceInfo.getWidth() - addcropX;
			}
			if (addcropY + addcropH >= sourceInfo.getHeight()) {
				addcropH = sourceInfo.getHeight() - addcropY;
			}

			if (addcropW > 0 && addcropH > 0) {
				this.cropX = addcropX;
				this.cropY = addcropY;
				this.cropWidth = addcropW;
				this.cropHeight = addcropH;
			} else {
				LSOLog.e(" set crop rect error. input is :" + cropX + " x " + cropY + " size:" + cropWidth + " x "
						+ cropHeight);
			}

		}

		// A positive scale size replaces the layer size, whether or not a crop is set.
		if (videoOption.scaleWidth > 0 && videoOption.scaleHeight > 0) {
			layerWidth = videoOption.scaleWidth;
			layerHeight = videoOption.scaleHeight;
		}
	}

	private void pauseSubLayers() {
		if (subLayerGroup != null) {
			subLayerGroup.pause();
		}
	}

	private void resumeSubLayers() {
		if (subLayerGroup != null) {
			subLayerGroup.resume();
		}
	}

	/**
	 * Sets the preview and keep-alive modes that onDraw and onUpdate read.
	 */
	protected final void setStartFlags(boolean isPendingStart, boolean keep) {
		this.pendingStart = isPendingStart;
		this.keepAlive = keep;
	}

	@Override
	protected final int onSetup() {
		super.onSetup();

		MatrixUtils.setOrtho(mvpMatrix, 0, padWidth, 0, padHeight);
		renderer.setPosition(padWidth / 2.0f, padHeight / 2.0f);
		renderer.setSize(layerWidth, layerHeight);

		if (this.videoSource != null) {
			this.videoSource.setCutRange(videoOption.cutStart, videoOption.cutEnd);
		}

		subLayerGroup = new LayerGroup(padWidth, padHeight, 1);
		subLayerGroup.setLayerSize(layerWidth, layerHeight);

		setOutputSize(layerWidth, layerHeight);

		// The crop renderer is built only when the rectangle differs from the full frame; for a
		// 1280x720 source cropped at (100, 50), the zoom offsets are 640-100 = 540 and 360-50 =
		// 310.
		if (sourceInfo.getWidth() != cropWidth || sourceInfo.getHeight() != cropHeight) {
			boolean isNeedCrop = true;
			if (this.cropX == 0 && this.cropY == 0 && this.cropWidth == sourceInfo.getWidth()
					&& this.cropHeight == sourceInfo.getHeight()) {
				isNeedCrop = false;
			}

			if (isNeedCrop) {
				int w = sourceInfo.getWidth(); // 原始宽度
				int h = sourceInfo.getHeight(); // 原始高度

				cropTransform = new FrameRenderer2(this.cropWidth, this.cropHeight);
				cropTransform.setTranslation(w, h);
				cropTransform.setZoom((w / 2.0f) - this.cropX, (h / 2.0f) - this.cropY);
			}

		}
		prepareDraw();

		// Wakes onWaitFrame once setup has finished.
		synchronized (this.frameLock) {
			this.frameReady = true;
			this.frameLock.notify();
		}
		return 0;
	}

	@Override
	protected final void onDraw() {

		if (this.videoSource == null) {
			return;
		}
		int videoTextureId = 0;
		// A pending-start layer takes its first frame once, without the crop pass. After that, a
		// kept-alive layer whose source has ended passes -1 as the texture. Otherwise the texture
		// for currentTime - startTime, e.g. 3000000 - 1000000 = 2000000, is fetched and cropped
		// when a crop renderer exists.
		if (pendingStart && !startedOnce) {
			long subtime = currentTime - startTime;
			videoTextureId = videoSource.getFrameAt(subtime);
			startedOnce = true;
		} else {
			if (videoSource.isEndOfStream() && keepAlive) {
				videoTextureId = -1;
			} else {
				long subtime = currentTime - startTime;
				videoTextureId = videoSource.getFrameAt(subtime);
				if (cropTransform != null) {
					videoTextureId = cropTransform.drawFrame(videoTextureId);
				}
			}
		}

		setInputTexture(videoTextureId);

		int layerTexture = this.getLayerTexture();
		if (this.subLayerGroup != null) {
			this.subLayerGroup.drawSubLayers(videoTextureId, layerTexture);
		}
		super.onDraw();
	}

	/**
	 * Follows the same rules as VideoFrameLayer's onUpdate, except that the layer keeps drawing
	 * while the main layer runs even after the source has ended.
	 */
	@Override
	protected final void onUpdate() {
		if (currentTime > this.endTime && !this.keepAlive) {
			this.pauseSubLayers();
		} else {

			if (isStarted()) { // 主图层开始后.
				pendingStart = false;
				renderer.draw(drawFilter, getLayerTexture(), mvpMatrix);

			} else {
				if (pendingStart) {
					renderer.draw(drawFilter, getLayerTexture(), mvpMatrix);
				} else { // 主层开始前,且不保活，则暂停子层.
					if (!keepAlive) {
						pauseSubLayers();
						return;
					} else { // 如果是保活,则主层不绘制时,那么也绘制一下.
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
	 * The source is nulled so that later onDraw calls return early, and the sub-layer group is
	 * nulled so that the sub-layer methods return null or 0.
	 */
	@Override
	protected final void onRelease() {
		super.onRelease();
		if (this.videoSource != null) {
			this.videoSource.release();
			this.videoSource = null;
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
			// Returns at once if setup() has already finished. An interrupt ends the wait.
			while (!this.frameReady) {
				try {
					this.frameLock.wait();
				} catch (InterruptedException e) {
					// Restores the interrupt flag and stops waiting, so the result can be false if
					// setup has not run.
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return this.frameReady;
	}

	/**
	 * Returns null before onSetup or after onRelease; createSubLayer does the same.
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
	 * Only logs; startTime and endTime stay unchanged.
	 */
	@Override
	public void setDisplayTimeRange(long s, long e) {
		LSOLog.e("setDisplayTimeRange ERROR.  use addVideoLayer to set time range.");
	}

}
