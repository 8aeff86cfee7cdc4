/*
 * Draws a texture through a MatrixDrawer, with a w×h orthographic projection, into its own
 * framebuffer, and returns that framebuffer's texture. The drawer starts offset to the centre, and
 * setTranslation and setZoom adjust its placement before the next drawFrame. release frees the
 * framebuffer, shader and drawer, after which drawFrame cannot be called.
 */
package com.lansosdk.box;

/**
 * 图片的显示效果, 平移缩放等.
 *
 */
public final class FrameRenderer2 {
    private int width;
    private int height;
    private float[] matrix = new float[16];

    private MatrixDrawer transform = null;
    private ColorShader target = null;
    private FrameBuffer frameBuffer = null;

    public FrameRenderer2(int w, int h) {
        width = w;
        height = h;

        // The projection spans 0..w by 0..h, so drawer coordinates are in pixels.
        float textW = width;
        float textH = height;

        //正交投影矩阵.
        MatrixUtils.ortho(matrix, 0, textW, 0, textH);

        //中间部分初始化.
        transform = new MatrixDrawer();

        target = new ColorShader();
        // The shader is created before any draw that passes it to the drawer.
        target.create();

        // 默认放在中心位置.
        transform.setDefaultOffset(textW / 2, textH / 2);
        // The constructor gives setShear the full width and height, the same call setTranslation
        // makes later.
        transform.setShear(textW, textH);

        //输出的framebuffer.
        frameBuffer = new FrameBuffer(w, h, (byte) 0);
    }

    protected final int drawFrame(int textureId) {
        // Clears to fully transparent, so areas the drawer does not cover stay empty.
        frameBuffer.setClearColor(0, 0, 0, 0);
        frameBuffer.bind();
        transform.draw(target, matrix, textureId);
        // Restores the default framebuffer before the texture is handed back for use.
        GlUtils.bindFramebuffer(0);
        return frameBuffer.getTexture();
    }

    public final void release() {
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
        if (target != null) {
            target.release();
            target = null;
        }
        if (transform != null) {
            transform.release();
            transform = null;
        }
    }

    public final void setTranslation(float xy, float wh) {
        transform.setShear(xy, wh);
    }

    public final void setZoom(float x, float y) {
        transform.setOffset(x, y);
    }
}
