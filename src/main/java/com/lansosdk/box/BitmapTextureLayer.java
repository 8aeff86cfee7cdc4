/*
 * Shows a still bitmap as a layer: the source's size is registered at construction, the bitmap is
 * uploaded to a GL texture on the first prepareFrame, the source is released right after, and
 * later frames reuse that texture id.
 */
package com.lansosdk.box;

/**
 * 图片纹理层, 直接使用bitmap.
 */
public final class BitmapTextureLayer extends BaseFilterLayer{
	private final Object lock=new Object();
	private int textureId=-1;
	public  BitmapSource source;
	
    private volatile boolean frameReady=false;

    private int width,height;
	public BitmapTextureLayer(BitmapSource _asset) {
		super(3);
		source=_asset;
		width=source.getWidth();
		height=source.getHeight();
		super.setOriginalInfo(null, width,height, 3000000L);
		onPrepare();
	}
	
	@Override
	protected final int initialize(){
		super.initialize();
		this.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
		return 0;
	}
	@Override
	protected final void prepareFrame() {
		// An id of -1 means not uploaded yet; nothing in this class resets it, so the source is
		// read once.
		if(textureId==-1)
		{
			textureId=GlUtils2.loadTexture(source.getBitmap(), -1,false);
			source.release();
		}
		setTextureId(textureId);
		super.prepareFrame();
	}
	
	@Override
	protected final void endFrame() {
		super.endFrame();
	}
}
