package com.lansosdk.box;

import android.opengl.Matrix;

/**
 * A sprite: a shape (GlVertexBuffer) placed by its centre position and scale, in the pixel space
 * of the projection it is drawn with. setSize makes the shape span width x height pixels.
 * Without a projection it covers the viewport.
 */
public final class GlFilterRenderer {

    private final GlVertexBuffer shape;
    private float positionX;
    private float positionY;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float textureScaleX = 1f;
    private float textureScaleY = 1f;
    private boolean flipX;
    private boolean flipY;
    private final float[] model = new float[16];
    private final float[] mvp = new float[16];
    private final float[] texture = new float[16];
    private final float[] texMatrix = new float[16];
    private QuadProgram rgbaProgram;

    public GlFilterRenderer(GlVertexBuffer shape) {
        this.shape = shape;
    }

    public void resetTransform() {
        positionX = 0f;
        positionY = 0f;
        scaleX = 1f;
        scaleY = 1f;
    }

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    public void setScale(float x, float y) {
        scaleX = x;
        scaleY = y;
    }

    /** The shape spans width x height. */
    public void setSize(float width, float height) {
        // The scale is the wanted size over the shape's own size: a shape 2 wide set to 720 gets
        // scaleX 360.
        setScale(width / shape.width, height / shape.height);
    }

    public void setScaledSize(float width, float height) {
        setSize(width, height);
    }

    /** Scales the texture coordinates around the centre (above 1 shows a smaller part, zoomed). */
    public void setTextureScale(float x, float y) {
        textureScaleX = x;
        textureScaleY = y;
    }

    public void setFlip(boolean x, boolean y) {
        flipX = x;
        flipY = y;
    }

    /** Draws an external texture over the viewport, sampled through textureMatrix. */
    public void draw(GeometryBuffer program, int textureId, float[] textureMatrix) {
        // Uses the identity as mvp, so position and scale have no effect on this overload.
        program.draw(QuadProgram.IDENTITY, shape, textureMatrix(textureMatrix), textureId, true);
    }

    /** Draws an external texture (a SurfaceTexture's, with its transform). */
    public void draw(GeometryBuffer program, int textureId, float[] projection, float[] textureMatrix) {
        program.draw(mvp(projection), shape, textureMatrix(textureMatrix), textureId, true);
    }

    /** Draws a layer's 2D texture. */
    public void draw(GeometryBuffer program, float[] projection, int textureId) {
        // A layer's texture has no transform of its own, so only the flips and texture scale
        // apply.
        program.draw(mvp(projection), shape, textureMatrix(QuadProgram.IDENTITY), textureId, false);
    }

    public void draw(MaskLayerRenderer renderer, int textureId, float[] projection, float[] textureMatrix) {
        renderer.draw(mvp(projection), shape.vertexBuffer, shape.vertexCount, 2, 8,
                textureMatrix(textureMatrix), shape.texCoordBuffer, textureId, 8);
    }

    /** Draws a 2D texture faded by alpha (0..1). */
    public void draw(int textureId, float[] projection, float alpha) {
        if (rgbaProgram == null) {
            // Created on first use, so the GL context must be current at that point.
            rgbaProgram = new QuadProgram(QuadProgram.RGBA);
        }
        rgbaProgram.draw(textureId, mvp(projection), textureMatrix(QuadProgram.IDENTITY), alpha,
                shape.vertexBuffer, shape.texCoordBuffer, shape.vertexCount);
    }

    private float[] mvp(float[] projection) {
        Matrix.setIdentityM(model, 0);
        // Translate, then scale: vertices are scaled first and then moved, so the position is not
        // scaled. Example: scale 360 and position (360, 640) put a -1..1 quad's x at 0..720.
        Matrix.translateM(model, 0, positionX, positionY, 0f);
        Matrix.scaleM(model, 0, scaleX, scaleY, 1f);
        // Writes the shared mvp array, which the next call overwrites.
        Matrix.multiplyMM(mvp, 0, projection, 0, model, 0);
        return mvp;
    }

    /** textureMatrix, then the flips and the texture scale around (0.5, 0.5). */
    private float[] textureMatrix(float[] textureMatrix) {
        Matrix.setIdentityM(texture, 0);
        // Scales around the centre. A texture scale of 2 maps 0..1 to 0.25..0.75, the middle half;
        // a flip maps 0 to 1.
        Matrix.translateM(texture, 0, 0.5f, 0.5f, 0f);
        Matrix.scaleM(texture, 0, (flipX ? -1f : 1f) / textureScaleX, (flipY ? -1f : 1f) / textureScaleY, 1f);
        Matrix.translateM(texture, 0, -0.5f, -0.5f, 0f);
        // The given matrix is on the left, so it acts on coordinates already flipped and scaled.
        // The result is shared and overwritten by the next call.
        Matrix.multiplyMM(texMatrix, 0, textureMatrix, 0, texture, 0);
        return texMatrix;
    }
}
