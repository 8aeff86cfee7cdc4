package com.lansosdk.box.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * The kind of texture a filter stage reads: a plain 2D texture or an external (camera / decoder
 * SurfaceTexture) one.
 */
public enum TextureType {
    TEXTURE_2D(GLES20.GL_TEXTURE_2D),
    TEXTURE_EXT(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

    /**
     * This is the GL bind target FilterRenderer uses for the input texture.
     */
    final int target;

    TextureType(int target) {
        this.target = target;
    }
}
