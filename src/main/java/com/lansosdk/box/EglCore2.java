package com.lansosdk.box;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * Offscreen EGL setup that uses a pbuffer surface, with no window.
 */
public final class EglCore2 {

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    protected final void makeCurrent(){

        // Throws rather than returning false, because drawing without a current context would fail
        // silently.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Returns false on any failure without freeing what was already created; call releaseEgl()
     * afterwards.
     */
    protected final boolean initPbuffer(int surfaceWidth, int surfaceHeight) {
        if ((display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)) == EGL14.EGL_NO_DISPLAY) {
            return false;
        }
        int[] version = new int[2];

        /**
         * If no error occurs, EGL_TRUE is returned and major and minor are
         * updated with the major and minor version numbers of the EGL
         * implementation. If an error occurs, EGL_FALSE is returned.
         * */
        if (!EGL14.eglInitialize(display,
                /* out param: major */version, /* offset */0,
                /* out param: minor */version, /* offset */1
        )) {
            // Leaves display null rather than EGL_NO_DISPLAY, so a following releaseEgl() still
            // takes the destroy path.
            display = null;
            return false;
        }

        int[] configAttribList = new int[]{
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RED_SIZE,   /* 0x3024 */8,
                EGL14.EGL_GREEN_SIZE, /* 0x3023 */8,
                EGL14.EGL_BLUE_SIZE,  /* 0x3022 */8,
                EGL14.EGL_ALPHA_SIZE, /* 0x3021 */8,
                EGL14.EGL_DEPTH_SIZE, /* 0x3025 */8,
                EGL14.EGL_STENCIL_SIZE, /* 0x3026 */8,
                EGL14.EGL_NONE,
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];

//        创建egl attributes
        if (!EGL14.eglChooseConfig(
                display,
                configAttribList,  //attrib list
                0,                 //offset
                configs,           //out: configs
                0,                 //offset
                1,                 //configSize
                numConfigs,        //out: num config
                0                  //offset
        )) {
            return false;
        }
//        创建egl ctx
        final int[] attributes = new int[] {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        // eglCreateContext reports failure as EGL_NO_CONTEXT, which this null check does not
        // catch.
        if ((context = EGL14.eglCreateContext( display, configs[0], EGL14.EGL_NO_CONTEXT, /* attribute */ attributes, 0 )) == null) {
            return false;
        }
//        创建egl surface
        final int[] surfaceAttributes = new int[] {
                EGL14.EGL_WIDTH,  surfaceWidth,
                EGL14.EGL_HEIGHT, surfaceHeight,
                EGL14.EGL_NONE
        };
        if ((surface = EGL14.eglCreatePbufferSurface( display, configs[0], surfaceAttributes, 0 ) ) == null) {
            return false;
        }
        return true;
    }

    public final EGLContext getContext() {
        return context;
    }

    /**
     * discard all resources held by this class, notably the EGL context.
     */
    protected final void releaseEgl() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            // Releasing the thread before eglTerminate unbinds any current context from the
            // calling thread.
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        surface = EGL14.EGL_NO_SURFACE;
    }
}
