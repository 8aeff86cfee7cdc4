/*
 * Sets the owning CameraLayer's frameReady flag whenever its SurfaceTexture reports a new frame.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;

final class TextureFrameListener implements SurfaceTexture.OnFrameAvailableListener {
	private CameraLayer owner;

	TextureFrameListener(CameraLayer frameSource) {
		this.owner = frameSource;
	}

	@Override
	public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
		this.owner.frameReady.set(true);
	}
}
