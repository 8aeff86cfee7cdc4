/*
 * Reads the bound framebuffer's pixels, from its bottom-left origin, into a byte array as tightly
 * packed RGBA rows of width*4 bytes; the helper methods all return that same row size.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * 读出当前帧缓冲的像素(RGBA, 行与行紧挨着, 每行 width*4 字节).
 */
public class FrameReader {

    private final int width;
    private final int height;

    public FrameReader(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** 一行的字节数. */
    public static int getRowBytes(int width) {
        return width * 4;
    }

    public static int getStrideBytes(int width) {
        return getRowBytes(width);
    }

    public int getRowBytes() {
        return getRowBytes(width);
    }

    public int getStride() {
        return getStrideBytes(width);
    }

    /**
     * 读出像素到out(在GL线程).
     * @return out 不够大时返回false
     */
    public boolean read(byte[] out) {
        // A 320x240 reader needs at least 1280*240 = 307200 bytes; a null or shorter array returns
        // false before anything is read.
        if (out == null || out.length < getRowBytes() * height) {
            return false;
        }
        // Pack alignment 4 divides every width*4-byte row, so no padding is added between rows.
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(out));
        return true;
    }

    public boolean readInto(byte[] out) {
        return read(out);
    }

    public boolean readPixels(byte[] out) {
        return read(out);
    }
}
