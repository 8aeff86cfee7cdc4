/*
 * Layer that shows one still bitmap as a background filling the composition. Nothing is decoded up
 * front: the first updateTransform uploads the source bitmap into a GL texture, releases the
 * source and sets crop-fill scaling, and each call then hands that texture to prepareFrame.
 * onDisplayEnd deletes the texture and resets the id to -1, so the next updateTransform enters the
 * upload branch again.
 */
package com.lansosdk.box;

public final class BackgroundBitmapLayer extends LSOLayer {

	private final Object lock = new Object();

	private BitmapSource source;
	private int textureId = -1;
	private boolean ready = false;
	private int bitmapWidth;
	private int bitmapHeight;

	public BackgroundBitmapLayer(BitmapSource source) {
		super(3);
		this.source = source;
		bitmapWidth = this.source.getWidth();
		bitmapHeight = this.source.getHeight();
		// The asset length is fixed at 30000000 microseconds, that is 30 seconds, whatever the
		// bitmap.
		super.setAssetInfo(null, bitmapWidth, bitmapHeight, 30000000L);
		ready = false;
	}
	@Override
	public  final  void releaseResources() {
		super.releaseResources();
	}
	@Override
	protected  final  void setRenderable(boolean renderable) {
		super.setRenderable(renderable);
	}
	
	private volatile boolean running = false;
	
	
	@Override
	protected  final int startRender() {
		super.startRender();
		initialized=true;
		return 0;
	}
	
	private boolean initialized=false;
	
	@Override
	protected final boolean shouldSkipRender() {
		return true;
    }
	@Override
	protected final void updateTransform() {
		if(!initialized){
			startRender();
			initialized=true;
		}
		// -1 means no texture: it is the initial value and the one onDisplayEnd restores after
		// deleting.
		if (textureId == -1) {
			if (source != null) {
				startRender();
				textureId = GlUtils2.loadTexture(source.getBitmap(), -1, false);
				source.release();
			}
			setScaleType(LSOScaleType.CROP_FILL_COMPOSITION); // 设置显示的方式, 填充背景.
		}
		prepareFrame(textureId);
		super.updateTransform();
	}

	@Override
	public  final void getThumbnailAsync(OnBridaTixSDKThumbnailBitmapListener listener) {
		LSOLog.e("getThumbnailAsync error. bgBitmapLayer not support.");
		listener.onCompleted(false);
	}
	
	@Override
	protected final void onDisplayEnd() {
		super.onDisplayEnd();
		GlUtils2.deleteTexture(textureId);
		textureId = -1;
	}
}
