package com.lansosdk.box;

import android.graphics.Bitmap;

/**
 * Receives thumbnails one by one, then the end.
 */
public interface OnBridaTixSDKThumbnailBitmapListener {
    void onThumbnailBitmap(Bitmap bitmap);

    /**
     * isCancelled separates a stopped run from one that delivered every thumbnail.
     */
    void onCompleted(boolean isCancelled);
}
