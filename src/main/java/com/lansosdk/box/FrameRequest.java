/*
 * A frame request at a time in microseconds, given either as a bitmap, whose size is read from it,
 * or as a file path with an explicit size.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

final class FrameRequest {
	public String path = null;
	public Bitmap bitmap = null;
	public long timeUs; // us
	public int width;
	public int height;

	public FrameRequest(Bitmap bitmap, long timeUs) {
		this.bitmap = bitmap;
		this.timeUs = timeUs;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}
	public FrameRequest(String path, long timeUs, int width, int height) {
		this.timeUs = timeUs;
		this.path = path;
		this.width = width;
		this.height = height;
	}
}
