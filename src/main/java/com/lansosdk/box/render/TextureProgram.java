package com.lansosdk.box.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * A program that draws one texture over the viewport: a 2D texture (kind 0) or an external one
 * (any other kind). A texture set with setTexture is drawn in place of the one given to draw
 * (AeCompositionLayer sets the decoder frame converted to 2D).
 */
public final class TextureProgram {

    private static final String VERTEX = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 texMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (texMatrix * inputTextureCoordinate).xy;\n"
            + "}\n";

    private final boolean external;
    private int program;
    private int texture;

    public TextureProgram(byte kind) {
        // Kind 0 is a 2D texture; any other value is external.
        external = kind != 0;
    }

    public void setTexture(int textureId) {
        texture = textureId;
    }

    int target() {
        return external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
    }

    int textureOr(int textureId) {
        // Only a positive id overrides; 0 (never set) draws the given texture.
        return texture > 0 ? texture : textureId;
    }

    /** Compiles on first use; the GL context is current. */
    int program() {
        // The program is compiled once. It must be called with the GL context current.
        if (program == 0) {
            // The extension line must come first in an external shader.
            String fragment = (external ? "#extension GL_OES_EGL_image_external : require\n" : "")
                    + "precision mediump float;\nvarying vec2 textureCoordinate;\n"
                    + (external ? "uniform samplerExternalOES" : "uniform sampler2D")
                    + " inputImageTexture;\n"
                    + "void main() {\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n";
            program = GLES20.glCreateProgram();
            int[] shaders = {GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER), GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER)};
            String[] sources = {VERTEX, fragment};
            for (int i = 0; i < 2; i++) {
                GLES20.glShaderSource(shaders[i], sources[i]);
                GLES20.glCompileShader(shaders[i]);
                GLES20.glAttachShader(program, shaders[i]);
                // Deleting an attached shader only marks it; GL frees it with the program.
                GLES20.glDeleteShader(shaders[i]);
            }
            GLES20.glLinkProgram(program);
        }
        return program;
    }
}
