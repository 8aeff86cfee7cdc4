package com.lansosdk.box;

import android.opengl.EGLContext;

import java.nio.ByteBuffer;

/**
 * Sees each frame as a texture; returns the texture to draw.
 */
public interface OnTextureOutListener {
    int onTextureOut(EGLContext context, ByteBuffer data, int width, int height);
}
