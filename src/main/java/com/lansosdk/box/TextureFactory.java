package com.lansosdk.box;

import android.opengl.GLES11Ext;

/**
 * Textures that a SurfaceTexture (decoder, player, camera) fills: GL_TEXTURE_EXTERNAL_OES.
 */
public final class TextureFactory {

    private TextureFactory() {
    }

    public static int createExternalTexture() {
        int id = QuadProgram.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        android.opengl.GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return id;
    }

    public static int createTexture() {
        return createExternalTexture();
    }
}
