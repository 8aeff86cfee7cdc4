/*
 * Relays thumbnail callbacks from an extraction to the caller's listener and records each bitmap
 * in the image's cache.
 */
package com.lansosdk.aex;

import android.graphics.Bitmap;

import com.lansosdk.box.OnBridaTixSDKThumbnailBitmapListener;

final class ThumbnailListenerForwarder  implements OnBridaTixSDKThumbnailBitmapListener {
	
	private OnBridaTixSDKThumbnailBitmapListener listener;
	private LSOAexImage image;
	
	ThumbnailListenerForwarder(LSOAexImage image,OnBridaTixSDKThumbnailBitmapListener listener)
	{
		this.image=image;
		this.listener=listener;
	}
 
	@Override
	public final void onCompleted(boolean z) {
		listener.onCompleted(z);
    }

	@Override
	public final void onThumbnailBitmap(Bitmap bmp) {
		listener.onThumbnailBitmap(bmp);
		// Added after the caller sees it, so a later request can replay it.
		image.thumbnailBitmaps.add(bmp);
    }
 

}
