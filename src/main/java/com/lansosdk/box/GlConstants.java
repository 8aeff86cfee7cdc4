package com.lansosdk.box;

/**
 * The shapes a GlVertexBuffer draws: every name is the full-viewport quad, drawn as a triangle
 * strip, with its texture coordinates.
 */
public enum GlConstants {
    DEFAULT, DEFAULT_SHAPE, DEFAULT_VERTICES, FULL_RECTANGLE, RECTANGLE, IMAGE, CAMERA, EXTERNAL_TEXTURE;

    /**
     * Strip order bottom-left, bottom-right, top-left, top-right; texture (0,0) lands on the
     * bottom-left corner.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] QUAD_TEX = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public float[] getVertices() {
        // Returns copies, so callers can't change the arrays every constant shares.
        return QUAD.clone();
    }

    public float[] getTexCoords() {
        return QUAD_TEX.clone();
    }
}
