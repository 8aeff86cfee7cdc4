package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws NV21 frames of srcWidth x srcHeight onto an output of outWidth x outHeight: turned by the
 * rotation (plus the one given with each frame), scaled to a size in pixels and centred at a
 * position in pixels (origin at the bottom left).
 */
public final class GlLayer {

    private final int srcWidth;
    private final int srcHeight;
    private final int rotation;
    private final int outWidth;
    private final int outHeight;
    private float scaledWidth;
    private float scaledHeight;
    private float positionX;
    private float positionY;
    private int frameRotation;
    private byte[] frame;
    private int yTexture;
    private int uvTexture;
    private final float[] projection = new float[16];
    private final float[] model = new float[16];
    private final float[] mvp = new float[16];
    private QuadProgram program;

    public GlLayer(int srcWidth, int srcHeight, int rotation, int outWidth, int outHeight) {
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.rotation = rotation;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        // By default the picture fills the output, centred.
        scaledWidth = outWidth;
        scaledHeight = outHeight;
        positionX = outWidth / 2f;
        positionY = outHeight / 2f;
    }

    public void init() {
        program = new QuadProgram(QuadProgram.YUV);
        // Pixel projection with the origin at the bottom left and y up; made in init, with the
        // program, where the GL context is current.
        Matrix.orthoM(projection, 0, 0f, outWidth, 0f, outHeight, -1f, 1f);
    }

    /** Size of the turned picture on the output, in pixels. */
    public void setScaledValue(float width, float height) {
        scaledWidth = width;
        scaledHeight = height;
    }

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    public void setPosition(int x, int y) {
        setPosition((float) x, (float) y);
    }

    /** The frame to draw next, turned by rotation more than the layer's own. */
    public void updateFrame(byte[] data, int rotation) {
        frame = data;
        frameRotation = rotation;
    }

    public void draw() {
        // Draws nothing before init() or before the first frame.
        if (frame == null || program == null) {
            return;
        }
        yTexture = QuadProgram.uploadPlane(yTexture, frame, 0, srcWidth, srcHeight, GLES20.GL_LUMINANCE);
        // NV21: the VU plane follows the Y plane, at half size in each direction.
        uvTexture = QuadProgram.uploadPlane(uvTexture, frame, srcWidth * srcHeight, srcWidth / 2,
                srcHeight / 2, GLES20.GL_LUMINANCE_ALPHA);
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, positionX, positionY, 0f);
        // Half sizes because the quad spans -1..1: scaled 720x1280 becomes 360x640, so its corners
        // land 720 and 1280 pixels apart.
        Matrix.scaleM(model, 0, scaledWidth / 2f, scaledHeight / 2f, 1f);
        // The turn is applied before the size scale, so scaledWidth and scaledHeight are the
        // turned picture's size. The summed angle is kept below 360.
        Matrix.rotateM(model, 0, (rotation + frameRotation) % 360, 0f, 0f, 1f);
        // Puts the first row of bytes at the top of the picture.
        Matrix.scaleM(model, 0, 1f, -1f, 1f);
        Matrix.multiplyMM(mvp, 0, projection, 0, model, 0);
        program.draw(yTexture, uvTexture, false, mvp, null, 1f, 1f, 1f, 1f);
    }

    public void finishDraw() {
        // Submits the queued commands without waiting for them to finish.
        GLES20.glFlush();
    }

    public void release() {
        // Zero names are ignored, so this is fine even if nothing was uploaded.
        GLES20.glDeleteTextures(2, new int[]{yTexture, uvTexture}, 0);
        yTexture = 0;
        uvTexture = 0;
        if (program != null) {
            program.release();
            program = null;
        }
    }
}
