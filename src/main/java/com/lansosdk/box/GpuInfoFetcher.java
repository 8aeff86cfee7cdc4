/*
 * Gets a GPU description string by building a throwaway EGL display, context and small pbuffer
 * surface on its own thread. It makes them current and reads the description with
 * GlUtils.getGpuInfo. queryGpuInfo caches the result in a static field, and later calls reuse it
 * while it is non-null. The EGL objects are destroyed and the fields reset at the end of run.
 */
package com.lansosdk.box;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

public final class GpuInfoFetcher implements Runnable {
    private static String gpuInfo;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    /**
     * Waits at most 1000 ms; on timeout null is returned while the thread keeps running, and it
     * may still set gpuInfo for later calls.
     */
    public static String queryGpuInfo() {
        if (gpuInfo == null) {
            final Thread thread = new Thread(new GpuInfoFetcher());
            thread.start();

            try {
                thread.join(1000L);
            } catch (Exception e) {
                e.printStackTrace();
                gpuInfo = null;
            }
        }
        return gpuInfo;
    }

    @Override
    public final void run() {
        try {
            display = EGL14.eglGetDisplay(0);//eglgetdisplay
            if (display != EGL14.EGL_NO_DISPLAY) {
                int[] version = new int[2];
                if (!EGL14.eglInitialize(display, version, 0, version, 1))//eglinitialize
                {
                    display = null;
                } else {
                    // Raw integers in EGL attribute-list form; eglChooseConfig places at most one
                    // config in config[0].
                    int[] configAttribs = new int[13];
                    configAttribs[0] = 12324;
                    configAttribs[1] = 8;
                    configAttribs[2] = 12323;
                    configAttribs[3] = 8;
                    configAttribs[4] = 12322;
                    configAttribs[5] = 8;
                    configAttribs[6] = 12321;
                    configAttribs[7] = 8;
                    configAttribs[8] = 12352;
                    configAttribs[9] = 4;
                    configAttribs[10] = 12339;
                    configAttribs[11] = 1;
                    configAttribs[12] = 12344;

                    EGLConfig[] config = new EGLConfig[1];
                    int[] numConfigs = new int[1];

                    if (EGL14.eglChooseConfig(display, configAttribs, 0, config, 0, 1, numConfigs, 0))//egl选config
                    {
                        int[] contextAttribs = new int[3];
                        contextAttribs[0] = 12440;
                        contextAttribs[1] = 2;
                        contextAttribs[2] = 12344;
                        // The context shares objects with no other context.
                        context = EGL14.eglCreateContext(display, config[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);//创建上下文                                                        eglCreateContext...
                        if (context != null) {
                            int[] pbufferAttribs = new int[5];
                            pbufferAttribs[0] = 12375;
                            pbufferAttribs[1] = 10;
                            pbufferAttribs[2] = 12374;
                            pbufferAttribs[3] = 100;
                            pbufferAttribs[4] = 12344;

                            surface = EGL14.eglCreatePbufferSurface(display, config[0], pbufferAttribs, 0);
                        }
                    }
                }
            }
            // Reached even when an earlier setup step failed; gpuInfo is null whenever making
            // these objects current does not succeed.
            if (
                    !EGL14.eglMakeCurrent(display, surface, surface, context))
            {
                gpuInfo = null;
            } else {
                gpuInfo = GlUtils.getGpuInfo();
            }

            // Teardown order: surface, context, thread release, then display termination.
            if (display != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglDestroySurface(display, surface);//destroy...surface
                EGL14.eglDestroyContext(display, context);//destroy..context;
                EGL14.eglReleaseThread();  //release..EGL
                EGL14.eglTerminate(display);//terminal   display
            }
            display = EGL14.EGL_NO_DISPLAY;
            context = EGL14.EGL_NO_CONTEXT;
            surface = EGL14.EGL_NO_SURFACE;
        } catch (Exception e) {
            e.printStackTrace();
            LSOLog.e("get gpu info error", e);
        }
    }
}
