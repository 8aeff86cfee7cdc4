package com.lansosdk.box;

import java.nio.FloatBuffer;

/**
 * The unit quad the sprite drawers scale and place (corners at +-0.5, drawn as a triangle strip)
 * and its texture coordinates, mirrored horizontally and/or vertically by setFlip.
 */
public final class FlipTextureQuad {

    /**
     * This buffer is shared by all instances, so callers must not change its contents or position.
     */
    private static final FloatBuffer VERTICES = QuadProgram.floats(-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f);

    public FloatBuffer texCoordBuffer;

    public FlipTextureQuad() {
        setFlip(false, false);
    }

    public static FloatBuffer getVertexBuffer() {
        return VERTICES;
    }

    public static int getVertexCount() {
        return 4;
    }

    public void setFlip(boolean x, boolean y) {
        float l = x ? 1f : 0f;
        float r = 1f - l;
        float b = y ? 1f : 0f;
        float t = 1f - b;
        // setFlip(true, false), for example, makes u run from 1 to 0 left to right, which mirrors
        // the image horizontally. Each call makes a new buffer.
        texCoordBuffer = QuadProgram.floats(l, b, r, b, l, t, r, t);
    }

    /** Holds no GL objects: drops the coordinates, a later setFlip makes new ones. */
    public void release() {
        texCoordBuffer = null;
    }

    public void releaseAll() {
        release();
    }
}
