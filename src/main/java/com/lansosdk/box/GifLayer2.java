/*
 * Layer that draws a looping GIF. Each updateTransform reads the frame for the layer's local time
 * into a byte buffer and uploads it into a reused texture for prepareFrame. startRender and
 * shouldSkipRender hand off through a lock: shouldSkipRender clears the ready flag and blocks
 * until startRender sets it and notifies, then returns true.
 */
package com.lansosdk.box;

import java.nio.ByteBuffer;

public final class GifLayer2 extends LSOLayer {
    private GifAssetDecoder asset;
    private final Object lock = new Object();

	private volatile boolean ready = false;
	private byte[] buffer = null;
	private int textureId = -1;
	
	public GifLayer2(GifAssetDecoder jskit) {
		super(6);
		asset = jskit;
	    // Four bytes per pixel: a 100x50 GIF needs 100*50<<2 = 20000 bytes.
	    buffer = new byte[(asset.getWidth() * asset.getHeight())<<2];
	    setAssetInfo(asset.path,asset.getWidth(), asset.getHeight(),asset.getDuration());
	}
	@Override
	protected  final void releaseResources() {
		super.releaseResources();
	}
	@Override
	protected  final void setRenderable(boolean renderable) {
	}
 
	@Override
	protected  final int startRender() {
		super.startRender();
	    setScaleType(LSOScaleType.ORIGINAL);
		synchronized(lock){
			ready=true;
			lock.notify();
		}
		return 0;
	}
    @Override
	protected  final boolean shouldSkipRender() {
		synchronized(lock){
			ready=false;
			while(ready!=true){
				try{
					lock.wait();
				}catch(InterruptedException e){}
			}
	    }
		return ready;    
    }
	@Override
	protected  final void updateTransform() {
		
		// Local time from composition time: at 5000000 us with a layer start of 2000000, the
		// decoder is asked for 3000000.
		long getTime = currentTimeUs - getStartTimeOfComp(); // 增加图层自身的偏移时间.
		   
		if (!asset.readFrame(getTime, buffer)) {
			LSOLog.e("gif layer get frame error . want pts: " + getTime);
		}
		 // Passing the old id lets the upload reuse the texture; on a failed read the buffer keeps
		 // the previous frame.
		 textureId = GlUtils2.loadRawTexture(ByteBuffer.wrap(buffer), sourceWidth, sourceHeight,textureId);
		 prepareFrame(textureId);
	     
		 super.updateTransform();
	}
	@Override
	public  final void getThumbnailAsync(OnBridaTixSDKThumbnailBitmapListener listener) {
		LSOLog.e("getThumbnailAsync error. gif layer not support.");
		listener.onCompleted(false);
	}
}
