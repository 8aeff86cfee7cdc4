/*
 * Camera-scene layer that shows a looping still bitmap whose content can be swapped at runtime.
 * switchBitmap stores the new bitmap under switchLock from any thread, and the next prepareFrame
 * deletes the old texture and uploads the pending one. shouldRender blocks on frameLock until
 * initialize marks the layer ready, so no frame renders before initialization.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

public final class CamSwitchBitmapLayer extends LSOCamLayer
{
	private final Object lock4=new Object();
	private BitmapSource source;
	private int textureId3=-1;
	private Bitmap currentBitmap=null;
	private int width,height;
	private boolean initialized=false;
	
    private volatile boolean frameReady=false;
    private Object frameLock=new Object();
	//------热替换使用---------
    private Bitmap pendingBitmap=null; 
    private boolean pendingPremultiplied=true;
    private boolean bitmapPending; 
    private Object switchLock=new Object();
	//----------------
	
	public CamSwitchBitmapLayer(BitmapSource asset) {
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
		if(this.scaleType==LSOScaleType.NONE) {
			this.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
		}
	    //--这里要设置已经完成了初始化.
		synchronized (frameLock) {
			// Wakes any render call blocked in shouldRender.
			frameReady = true;
			frameLock.notify();
		}
		return 0;
	}
	
	@Override
	protected final boolean shouldRender() {
		// Blocks until initialize has set frameReady; an interrupt is swallowed and the wait
		// simply resumes.
		synchronized (frameLock) {
			while (!frameReady) {
				try {
					frameLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		// Reaching this line means the loop saw frameReady set, so the result is true.
		return frameReady;
	}

	@Override
	protected final void prepareFrame() {
		//--1:---如果是热替换一个位图(pending) 
        synchronized (switchLock) {
            // The new size and the texture swap are applied together under the lock, so a
            // concurrent switchBitmap cannot replace pendingBitmap mid-upload.
            if (bitmapPending && pendingBitmap!= null) {
                //---新的位图信息更新给layer
                this.width = pendingBitmap.getWidth();
                this.height = pendingBitmap.getHeight();
             
                int[] oldTex = new int[1];
                oldTex[0] = textureId3;
                GlUtils.deleteTextures(1, oldTex);
             
                textureId3 = GlUtils2.loadTexture(pendingBitmap, -1,pendingPremultiplied);
                bitmapPending = false; 
                
            }
        }
        
		// Initial upload only when no texture exists; after a swap the id is no longer -1, so the
		// source is not read again.
		if(textureId3==-1)
		{
			if(source!=null)
			{
				currentBitmap=source.getBitmap();
				textureId3=GlUtils2.loadTexture(currentBitmap, -1,false);
				source.release();//加载完后就清空.
			}
		}
		setTextureId(textureId3);
		super.prepareFrame();
	}
	
	@Override
	protected final void onLayerInactive() {
		super.onLayerInactive();
		GlUtils2.deleteTexture(textureId3);
		// Resetting the id makes the next prepareFrame take the initial-upload path again.
		textureId3=-1;
	}
	@Override
	protected final void releaseResources() {
		super.releaseResources();
	}

	/**
	 * 替换当前位图, 在下一帧绘制时更新纹理.
	 * 
	 * @param bmp 新的位图 
	 * @param premultiplied 新位图是否预乘
	 */
	@Override
	public final void switchBitmap(Bitmap bmp, boolean premultiplied)
	{
		// Only records the request; the GL work happens in prepareFrame. A second call before the
		// next frame overwrites the first, so only the latest bitmap is uploaded.
		synchronized (switchLock) {
			pendingBitmap = bmp;
			this.bitmapPending = true;
			this.pendingPremultiplied = premultiplied; 
        }
    }
}
