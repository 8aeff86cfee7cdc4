package com.lansosdk.box;

import android.opengl.Matrix;

/**
 * Draws a video frame of width x height into a frame buffer of the same size, moved (pixels),
 * turned (degrees), scaled around the centre and faded by the opacity (0..1): one frame of an AE
 * effect's transform.
 */
public final class EffectTextureRenderer {

    private final int width;
    private final int height;
    private float translateX;
    private float translateY;
    private float rotation;
    private float scale = 1f;
    private float opacity = 1f;
    private FrameBuffer target;
    private final QuadProgram program = new QuadProgram(QuadProgram.RGBA);
    private final float[] mvp = new float[16];

    public EffectTextureRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setTranslation(float x, float y) {
        translateX = x;
        translateY = y;
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public int draw(int textureId) {
        // The target is built on the first draw, when the GL context is current.
        if (target == null) {
            target = new FrameBuffer(width, height);
        }
        target.bind();
        Matrix.setIdentityM(mvp, 0);
        // Pixels are moved into clip space here, where half the width or height is 1.0.
        Matrix.translateM(mvp, 0, 2f * translateX / width, 2f * translateY / height, 0f);
        // turn in pixel proportions, so a non-square frame is not skewed
        Matrix.scaleM(mvp, 0, 1f / width, 1f / height, 1f);
        Matrix.rotateM(mvp, 0, rotation, 0f, 0f, 1f);
        // Matrices apply to the vertices in reverse order: this scale to pixels comes first, then
        // the rotation, then 1/width and 1/height back to clip units, then the move.
        Matrix.scaleM(mvp, 0, width * scale, height * scale, 1f);
        program.draw(textureId, mvp, null, opacity);
        // This returns to the default framebuffer so that later draws don't land in this target.
        android.opengl.GLES20.glBindFramebuffer(android.opengl.GLES20.GL_FRAMEBUFFER, 0);
        return target.getTextureId();
    }

    public void release() {
        if (target != null) {
            target.release();
            target = null;
        }
        program.release();
    }
}
