/*
 * Shows a still image as a layer, taken from either a Bitmap or a BitmapSource and uploaded to a
 * GL texture on the first renderFrame. prepareRender picks the scale type and sets frameReady
 * under frameLock, and isRenderable waits on that lock for the signal before the layer renders.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

/**
 * BitmapLayer图层类, 用来显示图片.
 * 
 */
public final class BitmapLayer extends LSOVLogLayer {

	private final Object frameLock = new Object();
	private int textureId = -1;
	private BitmapSource imageSource;

	private Bitmap bitmap = null;

	private boolean pendingLoad = false;

	private volatile boolean frameReady = false;

	private int width;
	private int height;

	/**
	 * 设置静态的Bitmap为图层的内容对象;
	 * 
	 * @param bitmap
	 */
	public BitmapLayer(Bitmap bitmap) {
		super(3);
		this.bitmap = MediaUtils.copyBitmap(bitmap);

		this.width = this.bitmap.getWidth();
		this.height = this.bitmap.getHeight();
		// Both constructors register the layer with no file path and the same fixed 3000000
		// duration value.
		super.setSource(null, width, height, 3000000L);
		this.pendingLoad = false;

	}

	/**
	 * BitmapSource图层, 第一次渲染加载纹理后,即调用BitmapSource的释放;
	 * 
	 * @param bitmapSource
	 */
	public BitmapLayer(BitmapSource bitmapSource) {
		super(2);
		this.imageSource = bitmapSource;
		this.width = this.imageSource.getWidth();
		this.height = this.imageSource.getHeight();
		super.setSource(null, width, height, 3000000L);
		this.pendingLoad = false;
	}

	@Override
	protected final int prepareRender() {
		super.prepareRender();

		// ORIGINAL is kept only when the image fits the composition in both dimensions. For
		// example, a 1920x1080 image in a 1280x720 composition switches to VIDEO_SCALE_TYPE.
		LSOScaleType type = LSOScaleType.ORIGINAL;
		if (width > viewWidth || height > viewHeight) {
			type = LSOScaleType.VIDEO_SCALE_TYPE;
			LSOLog.d(" bitmap width and height  bigger than composition size ; use video scale type;");
		}

		super.setScaleType(type);
		synchronized (frameLock) {
			frameReady = true;
			frameLock.notify();
		}
		return 0;
	}

	@Override
	protected final void onLayerVisible(boolean visible) {
	}

	/***
	 * 判断当前图层是否可以渲染;<br>
	 */
	@Override
	protected final boolean isRenderable() {
		// Waits up to 500 ms for prepareRender() to notify, unless it already has. On a timeout
		// it returns false, so each check can block the calling thread for half a second.
		synchronized (frameLock) {
			try {
				if (!frameReady) {
					frameLock.wait(500);
				}
			} catch (Exception e) {

			}
		}
		return frameReady;
	}

	@Override
	protected final void renderFrame() {
		// A textureId of -1 means nothing is uploaded yet. If the BitmapSource load throws, the id
		// stays -1 and the upload is tried again on the next frame. The source is released right
		// after its bitmap is uploaded.
		if (textureId == -1) {// 判断是否需要更新bitmap
			if (this.bitmap != null) {
				this.textureId = GlUtils2.loadTexture(bitmap, this.textureId, false);
			} else if (imageSource != null) {
				try {
					this.textureId = GlUtils2.loadTexture(imageSource.getBitmap(), textureId, false);
					imageSource.release();
				} catch (Exception e) {
					LSOLog.e("load texture error.", e);
				}
			}
		}
		super.setFrameState(this.textureId);
		super.renderFrame();
	}

	@Override
	protected final void release() {
		super.release();
	}

}
