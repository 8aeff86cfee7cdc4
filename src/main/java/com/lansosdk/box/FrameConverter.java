package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;

/**
 * Turns frames of bytes (NV21 YUV, or RGBA when no conversion is asked for) of the source size
 * into an RGBA texture of the output size, turned by the given angle (degrees, multiples of 90).
 */
public final class FrameConverter {

    private final int srcWidth;
    private final int srcHeight;
    private final int outWidth;
    private final int outHeight;
    private final float[] mvp = new float[16];
    private byte[] data;
    private int rotation;
    private boolean yuv;
    private boolean pending;
    private int yTexture;
    private int uvTexture;
    private FrameBuffer target;
    private QuadProgram yuvProgram;
    private QuadProgram rgbaProgram;

    /** Output of the source's size. */
    public FrameConverter(int width, int height, int rotation) {
        // Set after delegating, because the four-argument constructor leaves rotation at 0.
        this(width, height, width, height);
        this.rotation = rotation;
    }

    public FrameConverter(int srcWidth, int srcHeight, int outWidth, int outHeight) {
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
    }

    /** The next frame: yuv true for NV21 bytes, false for RGBA bytes. */
    public void setFrame(byte[] data, int rotation, boolean yuv) {
        this.data = data;
        this.rotation = rotation;
        this.yuv = yuv;
        pending = true;
    }

    public void putData(byte[] data, int rotation, boolean yuv) {
        setFrame(data, rotation, yuv);
    }

    public void setYuvData(byte[] data, int rotation, boolean yuv) {
        setFrame(data, rotation, yuv);
    }

    public void update(byte[] data, int rotation, boolean yuv) {
        setFrame(data, rotation, yuv);
    }

    /** Draws the latest frame into the output texture; the GL context is current. */
    public void draw() {
        // With no new frame since the last draw, the output texture keeps its previous picture.
        if (!pending || data == null) {
            return;
        }
        // Cleared before drawing, so each setFrame call is drawn once; passing the same array
        // again draws it again.
        pending = false;
        if (target == null) {
            // Created on the first draw, so the output needs the GL context current then, not at
            // construction.
            target = new FrameBuffer(outWidth, outHeight);
        }
        Matrix.setIdentityM(mvp, 0);
        // The modulo keeps the angle below 360, e.g. 450 turns by 90.
        Matrix.rotateM(mvp, 0, rotation % 360, 0f, 0f, 1f);
        // the first row of the bytes is the top of the picture
        Matrix.scaleM(mvp, 0, 1f, -1f, 1f);
        if (yuv) {
            yTexture = QuadProgram.uploadPlane(yTexture, data, 0, srcWidth, srcHeight, GLES20.GL_LUMINANCE);
            // The interleaved VU plane starts right after the Y plane, at half width and half
            // height in two-byte texels. For 640x480 it starts at byte 307200 and is 320x240.
            uvTexture = QuadProgram.uploadPlane(uvTexture, data, srcWidth * srcHeight, srcWidth / 2,
                    srcHeight / 2, GLES20.GL_LUMINANCE_ALPHA);
            if (yuvProgram == null) {
                yuvProgram = new QuadProgram(QuadProgram.YUV);
            }
            target.bind();
            yuvProgram.draw(yTexture, uvTexture, false, mvp, null, 1f, 1f, 1f, 1f);
        } else {
            // For RGBA input, yTexture holds the whole picture, and data must hold
            // srcWidth*srcHeight*4 bytes.
            if (yTexture == 0) {
                yTexture = QuadProgram.createTexture(GLES20.GL_TEXTURE_2D);
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yTexture);
            // glTexImage2D reallocates the texture storage on every frame.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, srcWidth, srcHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
            if (rgbaProgram == null) {
                rgbaProgram = new QuadProgram(QuadProgram.RGBA);
            }
            target.bind();
            rgbaProgram.draw(yTexture, mvp, null, 1f);
        }
        // Rebinds the default framebuffer so later drawing doesn't land in the output texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void render() {
        draw();
    }

    public void convert() {
        draw();
    }

    public int getTextureId() {
        // Returns -1 until the first draw has created the output.
        return target != null ? target.getTextureId() : -1;
    }

    public int getOutput() {
        return getTextureId();
    }

    public void release() {
        int[] ids = {yTexture, uvTexture};
        // glDeleteTextures ignores zero names, so textures never created cause no error.
        GLES20.glDeleteTextures(2, ids, 0);
        yTexture = 0;
        uvTexture = 0;
        if (target != null) {
            target.release();
            target = null;
        }
        if (yuvProgram != null) {
            yuvProgram.release();
        }
        if (rgbaProgram != null) {
            rgbaProgram.release();
        }
    }
}
