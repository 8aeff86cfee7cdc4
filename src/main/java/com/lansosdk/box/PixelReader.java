package com.lansosdk.box;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the RGBA pixels of the bound framebuffer (width x height from the bottom-left corner) into
 * a buffer it keeps and reuses.
 */
public final class PixelReader {

    private final int width;
    private final int height;
    private final ByteBuffer buffer;

    public PixelReader(int width, int height) {
        this.width = width;
        this.height = height;
        buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
    }

    public ByteBuffer readPixels() {
        buffer.clear();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        return buffer;
    }

    public ByteBuffer read() {
        return readPixels();
    }

    public ByteBuffer readBuffer() {
        return readPixels();
    }
}
