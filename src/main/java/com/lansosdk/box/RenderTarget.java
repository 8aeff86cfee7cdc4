package com.lansosdk.box;

/**
 * The window or pbuffer surface as the target: framebuffer 0 at the size given.
 */
public final class RenderTarget {

    private static int width;
    private static int height;

    private RenderTarget() {
    }

    public static void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public static void bind() {
        GlUtils.bindFramebuffer(0);
        GlViewport.setViewport(width, height);
    }
}
