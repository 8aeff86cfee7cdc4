/*
 * Frame-available listener that CameraInstance registers on its SurfaceTexture; it keeps that
 * instance and ignores every frame.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;

final class PreviewFrameListener implements SurfaceTexture.OnFrameAvailableListener{

	private CameraInstance owner;
	PreviewFrameListener(CameraInstance layer)
    {
        owner = layer;
    }
	@Override
	public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
	}
}
