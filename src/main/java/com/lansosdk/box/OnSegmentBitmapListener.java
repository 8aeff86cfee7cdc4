package com.lansosdk.box;

import android.graphics.Bitmap;

/**
 * Receives the segmented picture.
 */
public interface OnSegmentBitmapListener {
    void onSegmentBitmap(Bitmap bitmap);
}
