/*
 * Draws an external OES texture over a full-screen quad with OpenGL ES 2.0. The constructor picks
 * one of four texture-coordinate sets by rotation. setup() must then run with a GL context
 * current: it compiles and links the shader pair, looks up the attribute locations and creates the
 * texture whose id getTextureId() returns. draw() clears to black and renders that texture through
 * the linked program.
 */
package com.lansosdk.box;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a {@code GL_TEXTURE_EXTERNAL_OES} texture, with texture coordinates chosen by rotation.
 */
final class CameraTextureDrawer {
    /**
     * Four corners as x,y pairs: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] VERTEX_COORDS = new float[] {
            -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
    /**
     * Each TEXCOORD set gives one texture coordinate per corner of VERTEX_COORDS; ROT0 maps the
     * corners straight across, and the others turn the image by 90, 270 or 180 degrees.
     */
    private static final float[] TEXCOORD_ROT90 = new float[] {
            0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f };
    private static final float[] TEXCOORD_ROT270 = new float[] {
            1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f };
    private static final float[] TEXCOORD_ROT0 = new float[] {
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };
    private static final float[] TEXCOORD_ROT180 = new float[] {
            1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f };

    private static final FloatBuffer VERTEX_BUFFER = GlUtils2.toFloatBuffer(VERTEX_COORDS);
    /**
     * Attribute locations are static, so every instance shares them and each setup() call
     * overwrites them.
     */
    private static int positionHandle = -1;
    private static int texCoordHandle = -1;

    private FloatBuffer texCoordBuffer;
    /**
     * Until setup() succeeds, getTextureId() returns -12345.
     */
    private int textureId = -12345;
    private int program;

    protected CameraTextureDrawer(int rotate)
    {
        // Any other value, including negative angles or 360, falls back to ROT0.
        if (rotate == 90) {
            texCoordBuffer = GlUtils2.toFloatBuffer(TEXCOORD_ROT90);
        } else if (rotate == 270) {
            texCoordBuffer = GlUtils2.toFloatBuffer(TEXCOORD_ROT270);
        }else if (rotate == 180) {
			texCoordBuffer = GlUtils2.toFloatBuffer(TEXCOORD_ROT180);
		} else {
            texCoordBuffer = GlUtils2.toFloatBuffer(TEXCOORD_ROT0);
        }
    }

    protected final int getTextureId() {
        return textureId;
    }

    protected final void draw() {
        GlUtils.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GlUtils.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // If setup() failed, program is 0 here.
        GlUtils.glUseProgram(program);
        GlUtils.glActiveTexture(GLES20.GL_TEXTURE0);
        GlUtils.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        GlUtils.glEnableVertexAttribArray(positionHandle);
        GlUtils.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, VERTEX_BUFFER);

        GlUtils.glEnableVertexAttribArray(texCoordHandle);
        GlUtils.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        GlUtils.drawArrays(4);
        // Unbinding keeps later external-texture work from picking up this texture.
        GlUtils.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    protected final void setup()
    {
        // The vertex shader passes positions through unchanged and hands the xy texture coordinate
        // on to the fragment stage.
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER,
                " attribute vec4 position;" +
                " attribute vec4 inputTextureCoordinate;" +
                " varying vec2 textureCoordinate;" +
                " void main() {" +
                "     gl_Position = position;" +
                "     textureCoordinate = inputTextureCoordinate.xy;" +
                " }");
        if (vertexShader != 0) {
            // Sampling a samplerExternalOES needs the GL_OES_EGL_image_external extension
            // directive.
            int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER,
                    "#extension GL_OES_EGL_image_external : require\n"
                            + " varying highp vec2 textureCoordinate;"
                            + "uniform samplerExternalOES inputImageTexture; "
                            + "void main(){    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);}");
            if (pixelShader != 0) {
                program = GlUtils.glCreateProgram();
                if (program == 0) {
                    LSOLog.e("Could not create program");
                }
                GlUtils.glAttachShader(program, vertexShader);
                checkGlError("glAttachShader");
                GlUtils.glAttachShader(program, pixelShader);
                checkGlError("glAttachShader");
                GlUtils.glLinkProgram(program);
                int[] linkStatus = new int[1];
                GlUtils.getProgramLinkStatus(program, linkStatus);
                // A failed link logs the info log, deletes the program and sets it to 0 for the
                // check below.
                if (linkStatus[0] != GLES20.GL_TRUE) {
                    LSOLog.e(GlUtils.glGetProgramInfoLog(program));
                    GlUtils.glDeleteProgram(program);
                    program = 0;
                }
            } else {
                program = 0;
            }
        } else {
            program = 0;
        }

        // With program 0, no attribute locations or texture are created, so textureId keeps its
        // initial value.
        if (program == 0) {
            LSOLog.e("failed creating program");
            return;
        }

        positionHandle = GlUtils.glGetAttribLocation(program,"position");
        texCoordHandle = GlUtils.glGetAttribLocation(program, "inputTextureCoordinate");

        int[] textures = new int[1];
        GlUtils.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GlUtils.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        checkGlError("glBindTexture cameraTextureId");
        // Nearest filtering when minifying, linear when magnifying, coordinates clamped at both
        // edges.
        GlUtils.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GlUtils.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GlUtils.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GlUtils.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameter");
    }

    /**
     * Returns the shader id, or 0 after logging the info log and deleting the shader when
     * compilation fails.
     */
    private static int compileShader(int shaderType, String source)
    {
        int shader = GlUtils.glCreateShader(shaderType);
        GlUtils.glShaderSource(shader, source);
        GlUtils.glCompileShader(shader);
        int[] compileResult = new int[1];
        GlUtils.getShaderCompileStatus(shader, compileResult);
        if (compileResult[0] == 0) {
            LSOLog.e(" " + GlUtils.glGetShaderInfoLog(shader));
            GlUtils.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    private static void checkGlError(String op)
    {
        int error;
        // glGetError returns one pending flag per call, so this loops until all of them are
        // drained and logged.
        while ((error = GlUtils.glGetError()) != GLES20.GL_NO_ERROR) {
            LSOLog.e(op + ": glError " + error);
        }
    }
}
