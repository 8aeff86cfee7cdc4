package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The program the engine's texture renderers share: draws a texture (RGBA, camera/decoder OES, or
 * Y + interleaved UV planes) on the full quad of the viewport, through a position and a texture
 * matrix, tinted by r, g, b and faded by alpha.
 */
final class QuadProgram {

    static final int RGBA = 0;
    static final int OES = 1;
    static final int YUV = 2;

    static final float[] IDENTITY = new float[16];
    private static final FloatBuffer POSITIONS = floats(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    private static final FloatBuffer TEX_COORDS = floats(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    private static final String VERTEX = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";

    private static final String TINT = "    gl_FragColor = vec4(c.rgb * uColor.rgb, c.a) * uColor.a;\n}\n";

    private final int kind;
    private int program;
    private int mvpLoc, texMatrixLoc, colorLoc, positionLoc, texCoordLoc, texture2Loc, swapLoc;

    QuadProgram(int kind) {
        this.kind = kind;
    }

    private String fragment() {
        String head = "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform vec4 uColor;\n";
        if (kind == OES) {
            return "#extension GL_OES_EGL_image_external : require\n" + head
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n    vec4 c = texture2D(sTexture, vTextureCoord);\n" + TINT;
        }
        if (kind == YUV) {
            return head + "uniform sampler2D sTexture;\nuniform sampler2D sTexture2;\nuniform float uSwapUV;\n"
                    + "void main() {\n"
                    + "    float y = texture2D(sTexture, vTextureCoord).r;\n"
                    + "    vec4 uv = texture2D(sTexture2, vTextureCoord);\n"
                    + "    float v = mix(uv.r, uv.a, uSwapUV) - 0.5;\n"
                    + "    float u = mix(uv.a, uv.r, uSwapUV) - 0.5;\n"
                    + "    vec4 c = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" + TINT;
        }
        return head + "uniform sampler2D sTexture;\n"
                + "void main() {\n    vec4 c = texture2D(sTexture, vTextureCoord);\n" + TINT;
    }

    private void ensureProgram() {
        if (program != 0) {
            return;
        }
        program = createProgram(VERTEX, fragment());
        mvpLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
        colorLoc = GLES20.glGetUniformLocation(program, "uColor");
        texture2Loc = GLES20.glGetUniformLocation(program, "sTexture2");
        swapLoc = GLES20.glGetUniformLocation(program, "uSwapUV");
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
    }

    void draw(int texture, float[] mvp, float[] texMatrix, float alpha) {
        draw(texture, 0, false, mvp, texMatrix, 1f, 1f, 1f, alpha);
    }

    /** Draws count vertices of the given strip (two floats a vertex and a texture coordinate). */
    void draw(int texture, float[] mvp, float[] texMatrix, float alpha, FloatBuffer positions,
              FloatBuffer texCoords, int count) {
        draw(texture, 0, false, mvp, texMatrix, 1f, 1f, 1f, alpha, positions, texCoords, count);
    }

    /** Draws into the bound framebuffer; uvTexture and nv12 are for the YUV kind only. */
    void draw(int texture, int uvTexture, boolean nv12, float[] mvp, float[] texMatrix,
              float r, float g, float b, float alpha) {
        draw(texture, uvTexture, nv12, mvp, texMatrix, r, g, b, alpha, POSITIONS, TEX_COORDS, 4);
    }

    private void draw(int texture, int uvTexture, boolean nv12, float[] mvp, float[] texMatrix,
                      float r, float g, float b, float alpha, FloatBuffer positions,
                      FloatBuffer texCoords, int count) {
        ensureProgram();
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvp != null ? mvp : IDENTITY, 0);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix != null ? texMatrix : IDENTITY, 0);
        GLES20.glUniform4f(colorLoc, r, g, b, alpha);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(kind == OES ? 0x8D65 : GLES20.GL_TEXTURE_2D, texture);
        if (kind == YUV) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uvTexture);
            GLES20.glUniform1i(texture2Loc, 1);
            GLES20.glUniform1f(swapLoc, nv12 ? 1f : 0f);
        }
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, positions);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, count);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(0);
    }

    void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    /** Uploads a plane of 1-byte (GL_LUMINANCE) or 2-byte (GL_LUMINANCE_ALPHA) texels into texture (0 = new one). */
    static int uploadPlane(int texture, byte[] data, int offset, int width, int height, int format) {
        if (texture == 0) {
            texture = createTexture(GLES20.GL_TEXTURE_2D);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        }
        int bytes = width * height * (format == GLES20.GL_LUMINANCE_ALPHA ? 2 : 1);
        ByteBuffer buf = ByteBuffer.wrap(data, offset, Math.min(bytes, Math.max(0, data.length - offset)));
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, buf);
        return texture;
    }

    /** A new texture of the target with linear, edge-clamped sampling, left bound. */
    static int createTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("QuadProgram", "link: " + GLES20.glGetProgramInfoLog(program));
        }
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("QuadProgram", "compile: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    static FloatBuffer floats(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
