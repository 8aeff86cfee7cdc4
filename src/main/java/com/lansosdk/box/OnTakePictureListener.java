package com.lansosdk.box;

import android.graphics.Bitmap;

/**
 * Receives the picture taken.
 */
public interface OnTakePictureListener {
    void onTakePicture(Bitmap bitmap);
}
