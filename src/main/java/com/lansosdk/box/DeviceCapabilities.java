package com.lansosdk.box;

import android.opengl.GLES20;

/**
 * What the current GL context offers, read from its version and renderer strings.
 */
public final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    public static int createProgram() {
        return GLES20.glCreateProgram();
    }

    /** The renderer draws in software (emulator, SwiftShader, llvmpipe). */
    public static boolean isSoftwareReadback() {
        // A null renderer string counts as a hardware renderer.
        String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
        if (renderer == null) {
            return false;
        }
        renderer = renderer.toLowerCase();
        return renderer.contains("swiftshader") || renderer.contains("llvmpipe") || renderer.contains("emulat");
    }

    /** The context is OpenGL ES 3 or later, where PixelReader's whole-frame read is fast. */
    public static boolean supportsPixelReader() {
        String version = GLES20.glGetString(GLES20.GL_VERSION);
        // This matches the major digit of the ES version: "OpenGL ES 3.2 ..." passes and "OpenGL
        // ES 2.0 ..." does not.
        return version != null && version.matches("OpenGL ES [3-9].*");
    }
}
