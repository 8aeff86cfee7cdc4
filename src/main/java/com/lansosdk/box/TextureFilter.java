package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws the camera's external texture into the bound frame buffer (width x height), mirrored
 * left-right for the front camera so the preview shows as in a mirror.
 */
public final class TextureFilter {

    private final int textureId;
    private final boolean mirror;
    private final int width;
    private final int height;
    private final float[] texMatrix = new float[16];
    private QuadProgram program;

    public TextureFilter(int textureId, boolean frontCamera, int width, int height) {
        this.textureId = textureId;
        this.mirror = frontCamera;
        this.width = width;
        this.height = height;
    }

    public void init() {
        program = new QuadProgram(QuadProgram.OES);
        Matrix.setIdentityM(texMatrix, 0);
        if (mirror) {
            Matrix.translateM(texMatrix, 0, 1f, 0f, 0f);
            Matrix.scaleM(texMatrix, 0, -1f, 1f, 1f);
        }
    }

    public void draw() {
        GLES20.glViewport(0, 0, width, height);
        program.draw(textureId, null, texMatrix, 1f);
    }

    public void release() {
        if (program != null) {
            program.release();
            program = null;
        }
    }
}
