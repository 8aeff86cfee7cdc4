/*
 * Callback that receives the list of bitmaps produced by a bitmap render job.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 获得多张位图的回调
 */
public interface BitmapListListener {
	public abstract void onBitmapsReady(List<Bitmap> srcList);
}
