package com.lansosdk.box;

import android.opengl.GLES20;

/**
 * An offscreen target: a framebuffer with an RGBA texture of width x height. bind() makes it the
 * target of the following draws (viewport set, cleared to the clear colour); getTextureId() is
 * what was drawn.
 */
public class FrameBuffer {

    /** Opacity and scale the owner keeps with the frame it draws here. */
    public float alpha = 1.0f;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    private final int width;
    private final int height;
    private final int[] framebuffer = new int[1];
    private final int[] texture = new int[1];
    private final float[] clearColor = {0f, 0f, 0f, 0f};

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        texture[0] = QuadProgram.createTexture(GLES20.GL_TEXTURE_2D);
        // Null data allocates the storage, and its contents are undefined until drawn or cleared.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture[0], 0);
        // Both are unbound so that the next caller does not draw into or sample this target by
        // accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** The marker selects the same target; kept for the callers that pass it. */
    public FrameBuffer(int width, int height, byte marker) {
        this(width, height);
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        // Every bind clears the target, so one image can't be built up across two binds.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /** Clear colour in 0..255 per channel. */
    public void setClearColor(int r, int g, int b, int a) {
        // For example, 255, 128, 0, 255 gives 1.0, about 0.5, 0 and 1.0, which is opaque orange.
        setColorRange(r / 255f, g / 255f, b / 255f, a / 255f);
    }

    /** Clear colour in 0..1 per channel. */
    public void setColorRange(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }

    public int getTextureId() {
        return texture[0];
    }

    public int getTexture() {
        return texture[0];
    }

    public void release() {
        // A 0 marks a released buffer, so a second release does nothing.
        if (framebuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
            GLES20.glDeleteTextures(1, texture, 0);
            framebuffer[0] = 0;
            texture[0] = 0;
        }
    }

    public void destroy() {
        release();
    }
}
