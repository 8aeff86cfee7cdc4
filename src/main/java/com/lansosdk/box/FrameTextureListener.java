/*
 * Feeds TextureView surface events into the layout. On availability and resize it stores the
 * surface and view size and refreshes rendering, and on destruction it releases rendering and
 * stops the timer. Each frame update is forwarded to an optional listener.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

final class FrameTextureListener implements TextureView.SurfaceTextureListener {
	private LSOFrameLayout layout;

	private FrameTextureListener(LSOFrameLayout _layout) {
		layout = _layout;
	}

	/**
	 * The byte argument is ignored; this only delegates to the private constructor.
	 */
	FrameTextureListener(LSOFrameLayout _layout, byte unused) {
		this(_layout);
	}

	@Override
	public final void onSurfaceTextureAvailable(SurfaceTexture _surface, int width, int height) {
		layout.surfaceTexture = _surface;
        layout.viewWidth =width;
        layout.viewHeight =height;
        
		// The surface counts as available only with a non-null surface and a positive width and
		// height.
		layout.surfaceAvailable = (layout.viewWidth > 0 && layout.viewHeight > 0 && layout.surfaceTexture != null);


		// When a size listener is set, it receives the size and refreshRender is not called here.
		if (layout.textureSizeListener != null) {
			layout.textureSizeListener.onTextureUpdate(width, height);
		} else {
			layout.refreshRender();
		}
		
	}

	@Override
	public final boolean onSurfaceTextureDestroyed(SurfaceTexture _surface) {
		layout.surfaceTexture = null;
		layout.releaseRender();
		layout.closeTimerTask();
		layout.surfaceAvailable = false;
		// Returning false tells TextureView not to release the SurfaceTexture itself.
		return false;
	}

	@Override
	public final void onSurfaceTextureSizeChanged(SurfaceTexture _surface, int width, int height) {
		layout.surfaceTexture = _surface;
		layout.viewWidth = width;
		layout.viewHeight = height;
		layout.refreshRender();
	}

	@Override
	public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
		if (layout.textureUpdateListener != null) {
			layout.textureUpdateListener.onTextureUpdate();
		}
	}
}
