package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws a layer's finished texture into the bound target (the composition): over the whole
 * viewport of width x height, or, once a transform size is set, shrunk to that size around the
 * centre. While paused it draws nothing.
 */
public class FrameBuffer4 {

    private int width;
    private int height;
    private int viewportWidth;
    private int viewportHeight;
    private int transformWidth;
    private int transformHeight;
    private boolean paused;
    private final int[] savedViewport = new int[4];
    private final float[] mvp = new float[16];
    private final QuadProgram program = new QuadProgram(QuadProgram.RGBA);

    public void setup(int width, int height) {
        setSize(width, height);
    }

    public void init(int width, int height) {
        setSize(width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Size the texture is drawn at inside width x height; 0 draws it over the whole area. */
    public void setTransformSize(int width, int height) {
        transformWidth = width;
        transformHeight = height;
    }

    /** Viewport of the target when it differs from width x height. */
    public void setViewport(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    /** Saves the current viewport and sets this one, until end(). */
    public void begin() {
        // Saves x, y, width and height of the current viewport so end() can put the target's own
        // viewport back exactly.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
        applyViewport();
    }

    public void end() {
        GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
    }

    public void draw(int textureId) {
        // Texture id 0 means no texture in GL; while paused, or with no id, the target keeps
        // whatever it already holds.
        if (paused || textureId <= 0) {
            return;
        }
        // Set again on every draw because other drawing may have changed the viewport since
        // begin().
        applyViewport();
        Matrix.setIdentityM(mvp, 0);
        if (transformWidth > 0 && transformHeight > 0 && width > 0 && height > 0) {
            // The scale is about the origin, which is the viewport centre, so the picture stays
            // centred. Example: a 360x640 transform in 720x1280 scales both axes by 0.5.
            Matrix.scaleM(mvp, 0, (float) transformWidth / width, (float) transformHeight / height, 1f);
        }
        program.draw(textureId, mvp, null, 1f);
    }

    public void drawTexture(int textureId) {
        draw(textureId);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void release() {
        program.release();
    }

    private void applyViewport() {
        // A zero or negative viewport size falls back to width x height.
        if (viewportWidth > 0 && viewportHeight > 0) {
            GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        } else {
            GLES20.glViewport(0, 0, width, height);
        }
    }
}
