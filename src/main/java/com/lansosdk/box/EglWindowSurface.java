package com.lansosdk.box;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface on a Surface (a view's SurfaceTexture or an encoder's input), drawn with
 * the context of an EglCore.
 */
public final class EglWindowSurface {

    private final EglCore core;
    private Surface surface;
    /**
     * Only when this is true does release() also release the Surface; false leaves it to its
     * owner.
     */
    private final boolean releaseSurface;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    /** Creates the EGL surface now (the camera runnables and the recorder check isValid() next). */
    public EglWindowSurface(EglCore core, Surface surface) {
        this(core, surface, true);
    }

    /** Creates the EGL surface now; releaseSurface also releases the Surface on release(). */
    public EglWindowSurface(EglCore core, Surface surface, boolean releaseSurface) {
        this.core = core;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        init();
    }

    /** Creates the EGL surface; false if the Surface or the context can't take one. */
    public boolean init() {
        // Calling again after a success does not create a second surface.
        if (isValid()) {
            return true;
        }
        // No config means EglCore failed to set up, so no surface can be made.
        if (surface == null || core.getConfig() == null) {
            return false;
        }
        eglSurface = EGL14.eglCreateWindowSurface(core.getDisplay(), core.getConfig(), surface,
                new int[]{EGL14.EGL_NONE}, 0);
        return isValid();
    }

    public boolean isValid() {
        // eglCreateWindowSurface returns EGL_NO_SURFACE on failure, and both that and null count
        // as invalid.
        return eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE;
    }

    public void makeCurrent() {
        // This throws so that a failed bind stops the caller before it draws.
        if (!EGL14.eglMakeCurrent(core.getDisplay(), eglSurface, eglSurface, core.getContext())) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public void swapBuffers() {
        EGL14.eglSwapBuffers(core.getDisplay(), eglSurface);
    }

    public void setPresentationTime(long nanos) {
        // Sets the timestamp, in nanoseconds, that the next swapped frame carries to the encoder.
        EGLExt.eglPresentationTimeANDROID(core.getDisplay(), eglSurface, nanos);
    }

    public void release() {
        if (isValid()) {
            EGL14.eglDestroySurface(core.getDisplay(), eglSurface);
        }
        // The fields are reset even when the surface is not valid, so release() may be called more
        // than once.
        eglSurface = EGL14.EGL_NO_SURFACE;
        if (surface != null && releaseSurface) {
            surface.release();
        }
        surface = null;
    }
}
