package com.lansosdk.box;

/**
 * The programs GlFilterRenderer draws a shape with: one for a SurfaceTexture's external texture
 * (decoder, player, canvas surface), one for a layer's 2D texture; each through a position and a
 * texture matrix.
 */
public final class GeometryBuffer {

    /**
     * Decoder and player frames are GL_TEXTURE_EXTERNAL_OES, which needs its own sampler type, so
     * 2D and external textures can't share a program.
     */
    private final QuadProgram external = new QuadProgram(QuadProgram.OES);
    private final QuadProgram plain = new QuadProgram(QuadProgram.RGBA);

    /**
     * The shape's vertex and texture coordinate buffers and its vertex count are passed straight
     * through.
     */
    void draw(float[] mvp, GlVertexBuffer shape, float[] texMatrix, int texture, boolean externalTexture) {
        (externalTexture ? external : plain).draw(texture, mvp, texMatrix, 1f, shape.vertexBuffer,
                shape.texCoordBuffer, shape.vertexCount);
    }
}
