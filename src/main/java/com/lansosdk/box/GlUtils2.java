/*
 * Static OpenGL ES 3.0 helpers built on the GlUtils wrappers: shader compiling and program
 * linking, texture upload from a Bitmap or a raw buffer, direct float buffers and texture
 * deletion. Both texture loaders treat -1 as "create a new linear-filtered, edge-clamped texture"
 * and any other id as an existing texture to overwrite. Shader and program failures are logged and
 * returned as 0.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 基础工具类
 */
public final class GlUtils2 {

    /**
     * 4x4 identity matrix filled once at class load; it is a shared public array, so any write to
     * it is seen by every user.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * 编译shader
     */
    private static int compileShader(final int shaderType, String source) {
        int shader = GlUtils.glCreateShader(shaderType);

        GlUtils.glShaderSource(shader, source);
        GlUtils.glCompileShader(shader);
        int[] compiled = new int[1];

        GlUtils.getShaderCompileStatus(shader, compiled);
        // A zero status means the compile failed; the shader is deleted and 0 is returned, which
        // is the value createProgram checks.
        if (compiled[0] == 0) {

            LSOLog.e("Could not compile shader " + shaderType + ":");
            LSOLog.e(" " + GlUtils.glGetShaderInfoLog(shader));

            GlUtils.glDeleteShader(shader);
            shader = 0;

        }
        return shader;
    }

    /**
     * 加载contentTexture 到一个texture id中
     */
    public static int loadTexture(Bitmap contentTexture, int usedTexId, boolean recycle) {
        int[] textures = new int[1];
        // Returned unchanged when the bitmap is null or recycled, so a caller passing -1 gets -1
        // back.
        int retTexId = usedTexId;

        if(contentTexture !=null && (!contentTexture.isRecycled())){

            // Any id other than -1 must already be at least the bitmap's size, because
            // texSubImage2D updates from offset 0,0 and cannot grow the texture.
            if (usedTexId == -1) {
                GlUtils.glGenTextures(1, textures, 0);
                GlUtils.glBindTexture(GLES30.GL_TEXTURE_2D, textures[0]);
                GlUtils.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
                GlUtils.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
                GlUtils.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
                GlUtils.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
                GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, contentTexture, 0);
                retTexId = textures[0];
            } else {
                GlUtils.glBindTexture(GLES30.GL_TEXTURE_2D, usedTexId);
                GLUtils.texSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, contentTexture);
                textures[0] = usedTexId;
            }

            // Recycling happens only after the upload, so the caller must not use the bitmap
            // afterwards when recycle is true.
            if (recycle) {
                contentTexture.recycle();
            }
        }
        return retTexId;
    }


    /**
     * 生成一个program id
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        // Returns 0 as soon as either shader fails to compile, before a program is created.
        int vertexShader = compileShader(GLES30.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }

        int pixelShader = compileShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {

            return 0;
        }

        int program = GlUtils.glCreateProgram();
        if (program == 0) {
            LSOLog.e("Could not create program");

        }
        GlUtils.glAttachShader(program, vertexShader);

        GlUtils.glAttachShader(program, pixelShader);
        GlUtils.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GlUtils.getProgramLinkStatus(program, linkStatus);
        // A failed link logs the program's info log, deletes the program and returns 0, so callers
        // test only for 0.
        if (linkStatus[0] != GLES30.GL_TRUE) {
            LSOLog.e("Could not link program: ");
            LSOLog.e(GlUtils.glGetProgramInfoLog(program));
            GlUtils.glDeleteProgram(program);
            program = 0;

        }
        return program;
    }


    public static int loadRawTexture(Buffer rawImage, int w, int h, int usedTexId) {
        int[] textures = new int[1];
        // Uses the same -1 convention as loadTexture; rawImage must hold w*h RGBA bytes, e.g.
        // 4*64*64 = 16384 bytes for a 64x64 image.
        if (usedTexId == -1) {
            GlUtils.glGenTextures(1, textures, 0);
            GlUtils.glBindTexture(GLES30.GL_TEXTURE_2D, textures[0]);
            GlUtils.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GlUtils.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GlUtils.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
            GlUtils.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
            GlUtils.glTexImage2D(GLES30.GL_RGBA, w, h, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, rawImage);
        } else {
            GlUtils.glBindTexture(GLES30.GL_TEXTURE_2D, usedTexId);
            GlUtils.glTexSubImage2D(w, h, GLES30.GL_UNSIGNED_BYTE, rawImage);


            textures[0] = usedTexId;
        }

        return textures[0];
    }


    public static FloatBuffer toFloatBuffer(float[] a) {
        // Four bytes per float in native byte order, as GL expects for client arrays; the position
        // is reset to 0 so reads start at the first value.
        ByteBuffer buffer = ByteBuffer.allocateDirect(a.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer fb = buffer.asFloatBuffer();
        fb.put(a);
        fb.position(0);
        return fb;
    }

    public static void deleteTexture(int tex) {
        int[] textures = new int[1];

        // -1 is the "no texture" value the loaders use, so it is ignored here.
        if (tex != -1) {
            textures[0] = tex;
            GlUtils.glDeleteTextures(1, textures);
        }
    }


}
