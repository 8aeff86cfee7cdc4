package com.lansosdk.box;

/**
 * The program that draws a SurfaceTexture's external texture (decoder, player, canvas surface)
 * on a shape, through a position and a texture matrix; GlFilterRenderer draws with it.
 */
public final class GeometryBuffer {

    private final QuadProgram program = new QuadProgram(QuadProgram.OES);

    void draw(float[] mvp, GlVertexBuffer shape, float[] texMatrix, int texture) {
        program.draw(texture, mvp, texMatrix, 1f, shape.vertexBuffer, shape.texCoordBuffer, shape.vertexCount);
    }
}
