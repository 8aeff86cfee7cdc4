package com.lansosdk.box.filter;

import android.opengl.GLES20;

/**
 * A stage of the camera layer's pipeline: owns the input texture of its filter's type (the camera
 * SurfaceTexture's texture for a TEXTURE_EXT filter).
 */
public class FilterRenderer {

    private final PlainFilter filter;
    private final int[] texture = new int[1];

    public FilterRenderer(PlainFilter filter) {
        this.filter = filter;
    }

    /** The input texture, created on first use on the GL thread. */
    public int getTextureId() {
        // Zero means not yet made, because glGenTextures never returns 0.
        if (texture[0] == 0) {
            // The texture is external for the camera's TEXTURE_EXT filter and 2D otherwise.
            int target = filter.getTextureType().target;
            GLES20.glGenTextures(1, texture, 0);
            GLES20.glBindTexture(target, texture[0]);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // External textures only allow CLAMP_TO_EDGE wrapping.
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindTexture(target, 0);
        }
        return texture[0];
    }

    public void release() {
        if (texture[0] != 0) {
            GLES20.glDeleteTextures(1, texture, 0);
            // Resetting to zero lets a later getTextureId() make a fresh texture.
            texture[0] = 0;
        }
    }
}
