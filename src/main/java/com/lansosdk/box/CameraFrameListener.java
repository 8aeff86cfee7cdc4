/*
 * Receives a CameraInstance2's SurfaceTexture frame callbacks, tells its optional FrameFilter,
 * then raises the two flags that updateTexture and drawFrame wait on.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;

final class CameraFrameListener implements SurfaceTexture.OnFrameAvailableListener {
    private CameraInstance2 owner = null;

    CameraFrameListener(CameraInstance2 cameraInstance) {
        this.owner = cameraInstance;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if( this.owner.frameListener !=null)
        {
        	 this.owner.frameListener.onLayerUpdate(null, 0L);
        }
        // frameAvailable lets updateTexture latch this image once, while frameReady stays set so
        // drawFrame keeps drawing until a restart clears it.
        this.owner.frameAvailable.set(true);
        this.owner.frameReady = true;
    }
}
