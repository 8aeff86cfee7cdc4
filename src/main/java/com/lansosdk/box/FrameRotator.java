package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws a camera preview frame, given as its NV21 planes (Y, then interleaved VU), into the bound
 * target, turned counter-clockwise by the rotation and mirrored for the front camera.
 */
public final class FrameRotator {

    private final int width;
    private final int height;
    private final float[] mvp = new float[16];
    private final QuadProgram program = new QuadProgram(QuadProgram.YUV);
    private byte[] yData;
    private byte[] uvData;
    private int yTexture;
    private int uvTexture;

    public FrameRotator(Context context, int width, int height, int rotation, boolean mirror) {
        this.width = width;
        this.height = height;
        setRotation(rotation, mirror);
    }

    /** Whether frames of this size are what it was made for. */
    public boolean hasSize(int width, int height) {
        return this.width == width && this.height == height;
    }

    public void setRotation(int rotation, boolean mirror) {
        Matrix.setIdentityM(mvp, 0);
        Matrix.rotateM(mvp, 0, rotation, 0f, 0f, 1f);
        // the first row of a camera frame is the top of the picture
        Matrix.scaleM(mvp, 0, mirror ? -1f : 1f, -1f, 1f);
    }

    public void setYData(byte[] data) {
        yData = data;
    }

    public void setUVData(byte[] data) {
        uvData = data;
    }

    public void draw() {
        if (yData == null || uvData == null) {
            return;
        }
        yTexture = QuadProgram.uploadPlane(yTexture, yData, 0, width, height, GLES20.GL_LUMINANCE);
        uvTexture = QuadProgram.uploadPlane(uvTexture, uvData, 0, width / 2, height / 2, GLES20.GL_LUMINANCE_ALPHA);
        program.draw(yTexture, uvTexture, false, mvp, null, 1f, 1f, 1f, 1f);
    }
}
