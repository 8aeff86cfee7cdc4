/*
 * Static pass-throughs to GLES20 that the engine calls instead of GLES20 itself; many calls exist
 * under two or three names, with and without the gl prefix, that do exactly the same thing. The
 * short forms fix what rarely varies, such as the GL_FRAMEBUFFER, GL_RENDERBUFFER or GL_TEXTURE_2D
 * target, level 0, a count of one or an offset of zero, so callers pass only the values that
 * change. Like any GLES20 call, each one acts on the EGL context current on the calling thread.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import java.nio.Buffer;

/**
 * Static wrappers of the GLES20 calls the engine makes, with the short forms it uses for the
 * current framebuffer, 2D texture and renderbuffer.
 */
public final class GlUtils {

    /**
     * Only static members, so the private constructor keeps the class from being instantiated.
     */
    private GlUtils() {
    }

    // ---- textures ----
    public static void activeTexture(int unit) { GLES20.glActiveTexture(unit); }
    /**
     * unit is a constant such as GL_TEXTURE0, not a plain index like 0.
     */
    public static void glActiveTexture(int unit) { GLES20.glActiveTexture(unit); }
    public static void bindTexture(int target, int texture) { GLES20.glBindTexture(target, texture); }
    public static void glBindTexture(int target, int texture) { GLES20.glBindTexture(target, texture); }
    public static void genTextures(int n, int[] textures, int offset) { GLES20.glGenTextures(n, textures, offset); }
    public static void glGenTextures(int n, int[] textures, int offset) { GLES20.glGenTextures(n, textures, offset); }
    /**
     * The offset is fixed at 0, so the first n names of textures are deleted.
     */
    public static void deleteTextures(int n, int[] textures) { GLES20.glDeleteTextures(n, textures, 0); }
    public static void glDeleteTextures(int n, int[] textures) { GLES20.glDeleteTextures(n, textures, 0); }
    public static void texParameteri(int target, int name, int value) { GLES20.glTexParameteri(target, name, value); }
    public static void glTexParameteri(int target, int name, int value) { GLES20.glTexParameteri(target, name, value); }
    public static void texParameterf(int target, int name, float value) { GLES20.glTexParameterf(target, name, value); }
    public static void glTexParameterf(int target, int name, float value) { GLES20.glTexParameterf(target, name, value); }

    /** Allocates (and fills, when pixels is not null) the bound GL_TEXTURE_2D. */
    public static void texImage2D(int internalFormat, int width, int height, int format, int type, Buffer pixels) {
        // Level 0 with no border; a null pixels buffer only reserves width x height storage, as a
        // framebuffer colour target needs.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, type, pixels);
    }

    public static void glTexImage2D(int internalFormat, int width, int height, int format, int type, Buffer pixels) {
        texImage2D(internalFormat, width, height, format, type, pixels);
    }

    public static void uploadTexture(int internalFormat, int width, int height, int format, int type, Buffer pixels) {
        texImage2D(internalFormat, width, height, format, type, pixels);
    }

    /** Replaces the whole RGBA content of the bound GL_TEXTURE_2D. */
    public static void glTexSubImage2D(int width, int height, int type, Buffer pixels) {
        // Written from offset 0,0 with format GL_RGBA; it covers the whole texture only when width
        // and height equal its allocated size, and larger values are a GL error.
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_RGBA, type, pixels);
    }

    // ---- framebuffers and renderbuffers ----
    public static void genFramebuffers(int[] ids, int offset) { GLES20.glGenFramebuffers(1, ids, offset); }
    /**
     * The count is fixed at 1: exactly one name is written, into ids[offset].
     */
    public static void glGenFramebuffers(int[] ids, int offset) { GLES20.glGenFramebuffers(1, ids, offset); }
    public static void genRenderbuffers(int[] ids) { GLES20.glGenRenderbuffers(1, ids, 0); }
    public static void glGenRenderbuffers(int[] ids) { GLES20.glGenRenderbuffers(1, ids, 0); }
    /**
     * Id 0 binds the default framebuffer again, the window or pbuffer surface of the current
     * context.
     */
    public static void bindFramebuffer(int id) { GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, id); }
    public static void bindFrameBuffer(int id) { bindFramebuffer(id); }
    public static void glBindFramebuffer(int id) { bindFramebuffer(id); }
    public static void bindRenderbuffer(int id) { GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, id); }
    public static void glBindRenderbuffer(int id) { bindRenderbuffer(id); }
    /**
     * Unlike deleteTextures, these deletions take the caller's offset.
     */
    public static void glDeleteFramebuffers(int n, int[] ids, int offset) { GLES20.glDeleteFramebuffers(n, ids, offset); }
    public static void glDeleteRenderbuffers(int n, int[] ids, int offset) { GLES20.glDeleteRenderbuffers(n, ids, offset); }

    /** Depth storage of the bound renderbuffer. */
    public static void renderbufferStorage(int width, int height) {
        // Always 16-bit depth: the renderbuffer becomes a depth buffer for
        // framebufferRenderbuffer, not colour storage.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
    }

    public static void glRenderbufferStorage(int width, int height) { renderbufferStorage(width, height); }

    public static void framebufferTexture2D(int texture) {
        // Attaches level 0 of a 2D texture as colour attachment 0 of the bound framebuffer;
        // texture 0 detaches it.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
    }

    public static void glFramebufferTexture2D(int texture) { framebufferTexture2D(texture); }

    public static void framebufferRenderbuffer(int renderbuffer) {
        // Attaches the renderbuffer as the depth attachment of the bound framebuffer.
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbuffer);
    }

    public static void glFramebufferRenderbuffer(int renderbuffer) { framebufferRenderbuffer(renderbuffer); }
    /**
     * GL_FRAMEBUFFER_COMPLETE means the bound framebuffer can be drawn to; check it after the
     * attachments are made.
     */
    public static int checkFramebufferStatus() { return GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER); }
    public static int glCheckFramebufferStatus() { return checkFramebufferStatus(); }

    // ---- clearing and drawing ----
    public static void clear(int mask) { GLES20.glClear(mask); }
    /**
     * mask is a combination of bits such as GL_COLOR_BUFFER_BIT and GL_DEPTH_BUFFER_BIT.
     */
    public static void glClear(int mask) { GLES20.glClear(mask); }
    public static void clearBuffers(int mask) { GLES20.glClear(mask); }
    /**
     * Sets the colour that later clears fill with; it does not clear anything itself.
     */
    public static void clearColor(float r, float g, float b, float a) { GLES20.glClearColor(r, g, b, a); }
    public static void glClearColor(float r, float g, float b, float a) { GLES20.glClearColor(r, g, b, a); }
    public static void setClearColor(float r, float g, float b, float a) { GLES20.glClearColor(r, g, b, a); }

    /** Draws count vertices as a triangle strip. */
    public static void drawArrays(int count) { GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, count); }

    public static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        // x and y count from the bottom-left corner, so the first row read is the bottom of the
        // picture.
        GLES20.glReadPixels(x, y, width, height, format, type, pixels);
    }

    /**
     * Returns and resets one recorded error; call it until GL_NO_ERROR to drain them all.
     */
    public static int glGetError() { return GLES20.glGetError(); }
    public static int getError() { return GLES20.glGetError(); }

    public static String getGpuInfo() {
        // Joins the vendor and renderer strings with a space; a context must be current for GL to
        // report them.
        return GLES20.glGetString(GLES20.GL_VENDOR) + " " + GLES20.glGetString(GLES20.GL_RENDERER);
    }

    // ---- shaders and programs ----
    public static int glCreateShader(int type) { return GLES20.glCreateShader(type); }
    public static void glShaderSource(int shader, String source) { GLES20.glShaderSource(shader, source); }
    public static void glCompileShader(int shader) { GLES20.glCompileShader(shader); }
    /**
     * status[0] becomes GL_TRUE on success; otherwise glGetShaderInfoLog gives the reason.
     */
    public static void getShaderCompileStatus(int shader, int[] status) { GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0); }
    public static String glGetShaderInfoLog(int shader) { return GLES20.glGetShaderInfoLog(shader); }
    public static void glDeleteShader(int shader) { GLES20.glDeleteShader(shader); }
    /**
     * Returns 0 when no program object could be created.
     */
    public static int glCreateProgram() { return GLES20.glCreateProgram(); }
    public static void glAttachShader(int program, int shader) { GLES20.glAttachShader(program, shader); }
    public static void glLinkProgram(int program) { GLES20.glLinkProgram(program); }
    /**
     * status[0] becomes GL_TRUE when linking succeeded; otherwise glGetProgramInfoLog gives the
     * reason.
     */
    public static void getProgramLinkStatus(int program, int[] status) { GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0); }
    public static String glGetProgramInfoLog(int program) { return GLES20.glGetProgramInfoLog(program); }
    public static void glDeleteProgram(int program) { GLES20.glDeleteProgram(program); }
    /**
     * Program 0 unbinds the current one.
     */
    public static void useProgram(int program) { GLES20.glUseProgram(program); }
    public static void glUseProgram(int program) { GLES20.glUseProgram(program); }
    /**
     * Returns -1 when the name is not an active attribute of the linked program.
     */
    public static int getAttribLocation(int program, String name) { return GLES20.glGetAttribLocation(program, name); }
    public static int glGetAttribLocation(int program, String name) { return GLES20.glGetAttribLocation(program, name); }
    /**
     * Also -1 for an unknown or unused uniform; GL ignores sets made at location -1.
     */
    public static int glGetUniformLocation(int program, String name) { return GLES20.glGetUniformLocation(program, name); }
    public static void enableVertexAttribArray(int index) { GLES20.glEnableVertexAttribArray(index); }
    public static void glEnableVertexAttribArray(int index) { GLES20.glEnableVertexAttribArray(index); }
    public static void disableVertexAttribArray(int index) { GLES20.glDisableVertexAttribArray(index); }
    public static void glDisableVertexAttribArray(int index) { GLES20.glDisableVertexAttribArray(index); }

    public static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer data) {
        // stride is in bytes and 0 means tightly packed; a client buffer is read from its current
        // position, so set that position before the call.
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, data);
    }

    public static void uniform1f(int location, float value) { GLES20.glUniform1f(location, value); }
    public static void glUniform1f(int location, float value) { GLES20.glUniform1f(location, value); }
    /**
     * The count is fixed at 1: one vec2, taken from value[0] and value[1].
     */
    public static void glUniform2fv(int location, float[] value) { GLES20.glUniform2fv(location, 1, value, 0); }
    /**
     * Column-major and never transposed, the layout android.opengl.Matrix produces.
     */
    public static void uniformMatrix4fv(int location, float[] matrix) { GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0); }
    public static void glUniformMatrix4fv(int location, float[] matrix) { GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0); }
}
