package com.lansosdk.box;

import java.nio.FloatBuffer;

/**
 * The vertices and texture coordinates of a shape (GlConstants), ready for glVertexAttribPointer:
 * two floats a vertex, drawn as a triangle strip.
 */
public final class GlVertexBuffer {

    final FloatBuffer vertexBuffer;
    final FloatBuffer texCoordBuffer;
    final int vertexCount;
    final float width;
    final float height;

    public GlVertexBuffer(GlConstants shape) {
        float[] vertices = shape.getVertices();
        vertexBuffer = QuadProgram.floats(vertices);
        texCoordBuffer = QuadProgram.floats(shape.getTexCoords());
        // Two floats a vertex, so 8 floats give 4 vertices; an odd last float is dropped.
        vertexCount = vertices.length / 2;
        // With no vertices these start values stay, and width and height come out as negative
        // infinity.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < vertices.length; i += 2) {
            minX = Math.min(minX, vertices[i]);
            maxX = Math.max(maxX, vertices[i]);
            minY = Math.min(minY, vertices[i + 1]);
            maxY = Math.max(maxY, vertices[i + 1]);
        }
        width = maxX - minX;
        height = maxY - minY;
    }
}
