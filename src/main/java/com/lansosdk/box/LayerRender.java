/*
 * Renders one texture into its own view-sized frame buffer, using an orthographic projection in
 * pixels and a model matrix built from position, rotation, size and mirroring. Setters only store
 * state, and draw() applies it on each call. The buffer is created lazily on the first draw after
 * setSize. setSize drops any old buffer, so the next draw makes one at the new size. A selected
 * layer's outline is painted by scissored clears after the quad.
 */
package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws a layer's texture into a view-sized frame buffer: scaled to a size in pixels, centred at a
 * position (origin bottom left), turned, mirrored, tinted and faded; a selected layer gets a white
 * frame around its box when the frame is to be shown.
 */
public final class LayerRender {

    private static final int FRAME_LINE = 2;

    private int viewWidth;
    private int viewHeight;
    private float positionX;
    private float positionY;
    private float width;
    private float height;
    private float rotation;
    private boolean mirrorX;
    private boolean mirrorY;
    private float red = 1f;
    private float green = 1f;
    private float blue = 1f;
    private float alpha = 1f;
    private boolean showFrame;
    private FrameBuffer target;
    private final QuadProgram program = new QuadProgram(QuadProgram.RGBA);
    private final float[] projection = new float[16];
    private final float[] model = new float[16];
    private final float[] mvp = new float[16];

    public LayerRender(int sourceWidth, int sourceHeight) {
        width = sourceWidth;
        height = sourceHeight;
    }

    public void setSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // setSize recentres the layer, so call setPosition after it, not before.
        positionX = viewWidth / 2f;
        positionY = viewHeight / 2f;
        if (target != null) {
            target.release();
            target = null;
        }
    }

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    public void setScale(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public void setMirror(boolean x, boolean y) {
        mirrorX = x;
        mirrorY = y;
    }

    public void resetMirror() {
        setMirror(false, false);
    }

    public void setRed(float value) {
        red = value;
    }

    public void setGreen(float value) {
        green = value;
    }

    public void setBlue(float value) {
        blue = value;
    }

    public void setAlpha(float value) {
        alpha = value;
    }

    public void setSelectedState(boolean selected, boolean frameVisible) {
        showFrame = selected && frameVisible;
    }

    /** Draws textureId and returns the view-sized result; before setSize the input comes back. */
    public int draw(int textureId) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return textureId;
        }
        if (target == null) {
            target = new FrameBuffer(viewWidth, viewHeight);
            // Maps x 0..viewWidth and y 0..viewHeight to clip space, so units are pixels and the
            // origin is at the bottom left.
            Matrix.orthoM(projection, 0, 0f, viewWidth, 0f, viewHeight, -1f, 1f);
        }
        target.bind();
        Matrix.setIdentityM(model, 0);
        // Applied to vertices in reverse order: scale, then rotate about the centre, then move to
        // the position.
        Matrix.translateM(model, 0, positionX, positionY, 0f);
        // Negated because y points up here, so positive degrees turn the layer clockwise on
        // screen.
        Matrix.rotateM(model, 0, -rotation, 0f, 0f, 1f);
        // The scale is half the size on each axis; a negative value mirrors that axis.
        Matrix.scaleM(model, 0, (mirrorX ? -width : width) / 2f, (mirrorY ? -height : height) / 2f, 1f);
        Matrix.multiplyMM(mvp, 0, projection, 0, model, 0);
        program.draw(textureId, 0, false, mvp, null, red, green, blue, alpha);
        if (showFrame) {
            drawFrame();
        }
        // Rebinds the default frame buffer so later drawing does not land in this target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return target.getTextureId();
    }

    private void drawFrame() {
        // The outline follows the unrotated box, so a turned layer's frame stays axis-aligned;
        // e.g. position (100,100) and size 50x40 give left 75 and bottom 80.
        int left = (int) (positionX - width / 2f);
        int bottom = (int) (positionY - height / 2f);
        int w = (int) width;
        int h = (int) height;
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glClearColor(1f, 1f, 1f, 1f);
        // Four strips, each FRAME_LINE pixels thick, along the bottom, top, left and right edges,
        // all inside the box.
        int[][] edges = {{left, bottom, w, FRAME_LINE}, {left, bottom + h - FRAME_LINE, w, FRAME_LINE},
                {left, bottom, FRAME_LINE, h}, {left + w - FRAME_LINE, bottom, FRAME_LINE, h}};
        for (int[] edge : edges) {
            GLES20.glScissor(edge[0], edge[1], edge[2], edge[3]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }
}
