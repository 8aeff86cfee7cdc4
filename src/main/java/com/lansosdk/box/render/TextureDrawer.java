/*
 * Draws one texture as a quad over the whole bound viewport, with texture coordinates transformed
 * by texMatrix. draw needs a current GL context and unbinds its texture and program afterwards.
 */
package com.lansosdk.box.render;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture with its TextureProgram over a shape of the bound target.
 */
public final class TextureDrawer {

    /**
     * Clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right),
     * which makes two triangles.
     */
    private static final FloatBuffer QUAD = floats(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    private static final FloatBuffer QUAD_TEX = floats(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);

    private final TextureProgram program;

    public TextureDrawer(TextureProgram program) {
        this.program = program;
    }

    public TextureProgram getProgram() {
        return program;
    }

    public void draw(DrawShape shape, int textureId, float[] texMatrix) {
        int id = program.program();
        GLES20.glUseProgram(id);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Binds the program's own texture if one was set, or else textureId.
        GLES20.glBindTexture(program.target(), program.textureOr(textureId));
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(id, "texMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(id, "position");
        int coordinate = GLES20.glGetAttribLocation(id, "inputTextureCoordinate");
        GLES20.glEnableVertexAttribArray(position);
        // Stride 8 is two 4-byte floats per vertex.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, QUAD);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 8, QUAD_TEX);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        // Unbinding leaves GL state as other drawers expect to find it.
        GLES20.glBindTexture(program.target(), 0);
        GLES20.glUseProgram(0);
    }

    private static FloatBuffer floats(float... values) {
        // GL vertex pointers need direct buffers in native byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
