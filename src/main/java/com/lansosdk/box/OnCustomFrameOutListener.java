package com.lansosdk.box;

import java.nio.ByteBuffer;

/**
 * Sees each frame's data; returns a result code.
 */
public interface OnCustomFrameOutListener {
    int onCustomFrameOut(ByteBuffer src, ByteBuffer dst, int width, int height);
}
