package com.lansosdk.box;

import android.opengl.Matrix;

/**
 * 4x4 matrix helpers of the sprite drawers: orthographic projection in pixels, then translate,
 * rotate and scale of a unit quad.
 */
public final class MatrixUtils {

    private MatrixUtils() {
    }

    public static void setIdentity(float[] m) {
        Matrix.setIdentityM(m, 0);
    }

    public static void translate(float[] m, float x, float y) {
        // translateM post-multiplies. Call translate, then rotate, then shear, so that a vertex is
        // scaled first, rotated next and moved last.
        Matrix.translateM(m, 0, x, y, 0f);
    }

    /** Rotates by angle degrees around the axis (0, 0, axisZ); 1 is the screen's z axis. */
    public static void rotate(float[] m, float angle, float axisZ) {
        // Rotation about z keeps the quad in the screen plane. It post-multiplies like translate.
        Matrix.rotateM(m, 0, angle, 0f, 0f, axisZ);
    }

    /** Scales x and y, e.g. the unit quad to its size in pixels. */
    public static void shear(float[] m, float sx, float sy) {
        // The z scale stays 1, so depth is left untouched.
        Matrix.scaleM(m, 0, sx, sy, 1f);
    }

    /** result = lhs * rhs. */
    public static void multiply(float[] result, float[] lhs, float[] rhs) {
        // result should not share storage with lhs or rhs, or the product is undefined.
        Matrix.multiplyMM(result, 0, lhs, 0, rhs, 0);
    }

    public static void ortho(float[] m, float left, float right, float bottom, float top) {
        // The near plane is -1 and the far plane is 1, which covers a flat quad at z 0.
        Matrix.orthoM(m, 0, left, right, bottom, top, -1f, 1f);
    }

    public static void orthoMatrix(float[] m, float left, float right, float bottom, float top) {
        ortho(m, left, right, bottom, top);
    }

    public static void setOrtho(float[] m, float left, float right, float bottom, float top) {
        ortho(m, left, right, bottom, top);
    }
}
