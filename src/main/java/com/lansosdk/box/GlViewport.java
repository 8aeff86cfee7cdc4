package com.lansosdk.box;

import android.opengl.GLES20;

import com.lansosdk.LanSongFilter.LanSongBeautyFilter;
import com.lansosdk.LanSongFilter.LanSongBeautyWhiteFilter;
import com.lansosdk.LanSongFilter.LanSongFilter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The render size the engine draws at (set once, applied as the GL viewport again after offscreen
 * passes), framebuffer attachment helpers, the built-in beauty programs and a byte-range cut of a
 * raw pcm file.
 */
public final class GlViewport {

    /**
     * Both stay 0 until setSize, so apply() before it sets a 0x0 viewport.
     */
    private static int width;
    private static int height;

    private GlViewport() {
    }

    public static void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public static void set(int w, int h) {
        setSize(w, h);
    }

    /** Sets the viewport to the stored render size. */
    public static void apply() {
        GLES20.glViewport(0, 0, width, height);
    }

    public static void reset() {
        apply();
    }

    public static void restore() {
        apply();
    }

    /** Viewport of one pass; the stored render size stays. */
    public static void apply(int w, int h) {
        GLES20.glViewport(0, 0, w, h);
    }

    public static void setViewport(int w, int h) {
        GLES20.glViewport(0, 0, w, h);
    }

    public static void clear() {
        // Clears to transparent black, not opaque.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public static void bindFramebuffer(int framebuffer) {
        GlUtils.bindFramebuffer(framebuffer);
    }

    public static void unbindFramebuffer() {
        GlUtils.bindFramebuffer(0);
    }

    /**
     * Attaches the bound texture (already allocated w x h) and a depth renderbuffer to the bound
     * framebuffer, then unbinds both.
     */
    public static void attachFramebuffer(int w, int h, int texture, int renderbuffer) {
        // These act on whatever texture is bound, so the caller binds it first.
        GlUtils.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GlUtils.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtils.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GlUtils.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GlUtils.framebufferTexture2D(texture);
        GlUtils.bindRenderbuffer(renderbuffer);
        GlUtils.renderbufferStorage(w, h);
        GlUtils.framebufferRenderbuffer(renderbuffer);
        // Everything is unbound here, so the caller rebinds the framebuffer before drawing into
        // it.
        GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtils.bindRenderbuffer(0);
        GlUtils.bindFramebuffer(0);
    }

    public static void attachTarget(int w, int h, int texture, int renderbuffer) {
        attachFramebuffer(w, h, texture, renderbuffer);
    }

    /** Program of LanSongBeautyFilter; a previous program given (above 0) is deleted. */
    public static int createBeautyProgram(int oldProgram) {
        return createProgram(oldProgram, LanSongBeautyFilter.BEAUTY_FRAGMENT_SHADER);
    }

    public static int createBeautyWhiteProgram(int oldProgram) {
        return createProgram(oldProgram, LanSongBeautyWhiteFilter.BEAUTY_WHITE_FRAGMENT_SHADER);
    }

    private static int createProgram(int oldProgram, String fragment) {
        // Only ids above 0 are deleted; 0 means there is no earlier program.
        if (oldProgram > 0) {
            GlUtils.glDeleteProgram(oldProgram);
        }
        // GLSL ES fragment shaders need a default float precision, so that line goes in front of
        // the filter's text.
        return QuadProgram.createProgram(LanSongFilter.NO_FILTER_VERTEX_SHADER,
                "precision mediump float;\nuniform sampler2D inputImageTexture;\n" + fragment);
    }

    /** Rounds a byte offset of 16-bit stereo pcm down to a whole sample frame (4 bytes). */
    public static long alignToSample(long offset) {
        // 1023 becomes 1020 and 1024 stays. A negative offset rounds toward zero, since Java's %
        // keeps the sign: -3 becomes 0.
        return offset - offset % 4;
    }

    /** Writes bytes [start, end) of inPath to outPath. */
    public static void cutFile(String inPath, long start, long end, String outPath) {
        try (RandomAccessFile in = new RandomAccessFile(inPath, "r");
             FileOutputStream out = new FileOutputStream(outPath)) {
            // An end past the file is cut to its length. With start at or past stop nothing is
            // copied, but outPath is still created empty.
            long stop = Math.min(end, in.length());
            in.seek(start);
            byte[] buf = new byte[64 * 1024];
            for (long left = stop - start; left > 0; ) {
                // The cast cannot overflow, since the count is at most 64 KiB.
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                // A file that ends early stops the copy with what was read.
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            // A failure is only logged, and the caller is not told; a partial outPath may be left.
            android.util.Log.e("GlViewport", "cutFile " + inPath, e);
        }
    }
}
