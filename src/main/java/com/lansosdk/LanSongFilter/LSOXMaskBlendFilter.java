package com.lansosdk.LanSongFilter;

import android.graphics.Bitmap;

/**
 * A layer's mask picture: the layer shows where the bitmap is opaque.
 */
public class LSOXMaskBlendFilter extends LanSongMaskBlendFilter {

    /** Uploads the bitmap at the next draw; recycle frees it once it is on the GPU. */
    public void setBitmapOnGPU(Bitmap bitmap, boolean recycle) {
        // Kept until the next draw; if recycled before then, nothing is uploaded.
        setSecondBitmap(bitmap, recycle);
    }
}
