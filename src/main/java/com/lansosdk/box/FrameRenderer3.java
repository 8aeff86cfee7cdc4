/*
 * Renders into a 192x192 offscreen target and reads the pixels back into an ARGB bitmap for a
 * FrameCallback. prepare must run first to create the target and the reader. render binds and
 * clears to transparent, readPixels hands each frame to onFrame, and notifyFrame reports onEnd.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public final class FrameRenderer3 {
	
	private OffscreenTarget renderer = null;

	private PixelReader reader = null;
	
	private FrameCallback listener;

	private int width = 192;
	private int height = 192;
	
	private int left=192;
	private int top=192;
	

	public FrameRenderer3() {
	}

	public final int getWidth() { return width; }
	public final void setListener(FrameCallback listener) { this.listener = listener; }
	public final int getHeight() { return height; }

	public final void prepare() {
		this.renderer = new OffscreenTarget(width,height);
		this.reader = new PixelReader(width, height);
	}

	protected final void render() {
		if (this.renderer != null) {
			this.renderer.bindAndClear();
			LayerShader.clear(0.0f, 0.0f, 0.0f, 0.0f, 7);
		}
	}

	protected final void readPixels() {
		// Waits for queued GL work to finish, so the buffer that is read holds the completed draw.
		LayerShader.finish();
		if (this.reader != null && this.listener != null) {
			ByteBuffer pixels = this.reader.readBuffer();
			if (pixels != null) {
				Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				// Rewinds so the copy starts at the buffer's first byte.
				pixels.rewind();
				bmp.copyPixelsFromBuffer(pixels);
			    this.listener.onFrame(bmp,0);
			}
		}
	}

	protected final void notifyFrame() {
		if (this.listener != null) { this.listener.onEnd();	}
	}

	public final void release() {
		if (this.renderer != null) {
			this.renderer.release();
			this.renderer = null;
		}
		if (this.reader != null) {
			this.reader = null;
		}
	}
	

}
