package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A picture for a layer: a file decoded on first use, or a Bitmap handed in. release frees the
 * decoded pixels (a handed-in Bitmap only when the owner allowed it); a file can be decoded
 * again afterwards.
 */
public class BitmapSource {
    private final String path;
    private Bitmap bitmap;
    private final boolean recycleOnRelease;
    private final int width;
    private final int height;

    public BitmapSource(String path) throws Exception {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Reads only the size, with no pixels. A file that doesn't decode as a picture fails here,
        // not at first use.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new Exception("BitmapSource: not a picture: " + path);
        }
        this.path = path;
        this.width = opts.outWidth;
        this.height = opts.outHeight;
        this.recycleOnRelease = true;
    }

    public BitmapSource(Bitmap bmp, boolean recycle) {
        this.path = null;
        this.bitmap = bmp;
        this.width = bmp.getWidth();
        this.height = bmp.getHeight();
        this.recycleOnRelease = recycle;
    }

    public synchronized Bitmap getBitmap() {
        // Also decodes again after the Bitmap was recycled, whether by release or elsewhere.
        // decodeFile can still return null.
        if ((bitmap == null || bitmap.isRecycled()) && path != null) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public synchronized void release() {
        if (bitmap != null && recycleOnRelease && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // A handed-in Bitmap stays referenced, as there is no path to decode it from again.
        if (path != null) {
            bitmap = null;
        }
    }
}
