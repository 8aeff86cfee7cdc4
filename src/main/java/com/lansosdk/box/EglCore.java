/*
 * Opens the default EGL display, picks an RGBA8888 ES2 config and creates an unshared ES2 context
 * that EglWindowSurface makes current with its surfaces. When any step fails, the constructor logs
 * and returns, leaving config null or the context EGL_NO_CONTEXT, so EglWindowSurface.init refuses
 * to create a surface.
 */
package com.lansosdk.box;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.util.Log;

/**
 * An EGL display and OpenGL ES 2 context that window surfaces (screen, encoder input) are made
 * current with. FLAG_RECORDABLE asks for a config a video encoder's input surface accepts.
 */
public final class EglCore {

    public static final int FLAG_RECORDABLE = 1;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;

    public EglCore(int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            Log.e("EglCore", "no EGL display");
            return;
        }
        // When FLAG_RECORDABLE is absent, this slot becomes EGL_NONE, which ends the attribute
        // list there, so the 1 after it is never read.
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one config is requested, and the first match is used.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            Log.e("EglCore", "no EGL config");
            return;
        }
        config = configs[0];
        // EGL_NO_CONTEXT as the share context means no textures are shared with other contexts. A
        // failed creation returns EGL_NO_CONTEXT.
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
    }

    EGLDisplay getDisplay() {
        return display;
    }

    EGLContext getContext() {
        return context;
    }

    EGLConfig getConfig() {
        return config;
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Nothing may stay current before the context is destroyed. Resetting the fields below
            // makes a second release call do nothing.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (context != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
    }
}
