/*
 * Wraps a caller's thumbnail callback so that each bitmap from the extractor goes to the caller
 * and is then appended to the owning asset's thumbnail cache; completion is forwarded unchanged.
 */
package com.lansosdk.VLog;

import android.graphics.Bitmap;

import com.lansosdk.box.OnBridaTixSDKThumbnailBitmapListener;

final class AssetThumbnailListener implements OnBridaTixSDKThumbnailBitmapListener{
    
    private LSOVLogAsset  asset;
    private OnBridaTixSDKThumbnailBitmapListener  listener;
    
    AssetThumbnailListener(LSOVLogAsset asset,OnBridaTixSDKThumbnailBitmapListener listener){
        this.asset=asset;
        this.listener=listener;
    }
    @Override
    public final void onCompleted(boolean b) {
        listener.onCompleted(b);
    }
    @Override
    public final void onThumbnailBitmap(Bitmap bitmap) {
        listener.onThumbnailBitmap(bitmap);
        asset.thumbnailBitmaps.add(bitmap);
    }
    
}
