/*
 * Releases the parent's player and nulls the field while holding the parent's lock, so locked code
 * sees either a live player or none.
 */
package com.lansosdk.box;

final class ReleaseTask implements Runnable {

    private SurfaceTextureSource parent;
    ReleaseTask(SurfaceTextureSource p){
        parent =p;
    }
    @Override
    public final void run() {
        synchronized (parent.lock) {
            parent.player.detachSurface();
            parent.player.release();
            parent.player = null;
        }

    }

}
