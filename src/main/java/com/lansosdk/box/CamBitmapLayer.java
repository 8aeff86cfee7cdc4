/*
 * Camera-scene layer that shows a still bitmap on loop. The bitmap is uploaded to a texture in
 * prepareFrame whenever no texture exists, and that texture is deleted when the layer goes
 * inactive.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

/**
 * 相机使用的图片层.
 */
public final class CamBitmapLayer extends LSOCamLayer
{
	private final Object lock6=new Object();
	private BitmapSource source;
	private int textureId4=-1;
	private Bitmap currentBitmap=null;
	private int width,height;
	private boolean initialized=false;
	
    private volatile boolean frameReady=false;
    
	public CamBitmapLayer(BitmapSource asset) {
		super(3);
		this.source=asset;
		this.width=source.getWidth();
		this.height=source.getHeight();
		super.setOriginalInfo(null, width,height, 3000000L);
		
		setLooping(true);
		initialized=false;
	}
	
	@Override
	protected final int initialize(){
		super.initialize();
		// A scale type chosen before initialization is kept; only NONE is replaced by crop-fill.
		if(this.scaleType==LSOScaleType.NONE) {
			this.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
		}
		return 0;
	}
	@Override
	protected final void prepareFrame() {
		if(textureId4==-1)
		{
			// With no source the id stays -1, and -1 is what setTextureId receives.
			if(source!=null)
			{
				currentBitmap=source.getBitmap();
				textureId4=GlUtils2.loadTexture(currentBitmap, -1,false);
				source.release();//加载完后就清空.
			}
		}
		setTextureId(textureId4);
		super.prepareFrame();
	}
	@Override
	protected final void onLayerInactive() {
		super.onLayerInactive();
		// Deleting the texture and resetting the id to -1 sends the next prepareFrame back through
		// the upload path.
		GlUtils2.deleteTexture(textureId4);
		textureId4=-1;
	}
	@Override
	protected final void releaseResources() {
		super.releaseResources();
	}
	
}
