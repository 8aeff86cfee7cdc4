/*
 * Owns a framebuffer that has a width by height RGBA texture as its colour target plus a
 * renderbuffer, so drawing can happen off screen and the result can be sampled through
 * getTextureId. The constructor creates and attaches everything with a GL context current and
 * leaves the default framebuffer bound. bindAndClear then redirects drawing into this target, and
 * release deletes the three GL objects.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

/***
 * 离屏渲染 ...空白的屏幕;
 */
public final class OffscreenTarget {
    private int[] framebuffers;
    private int[] textures;
    private int[] renderbuffers;
    private int width;
    private int height;

    /**
     * Clear colour for bindAndClear; the defaults clear to opaque yellow. Blue is passed to
     * clearColor as 0 directly.
     */
    private float clearRed = 1.0F;
    private float clearGreen = 1.0F;
    private float clearBlue = 0.0F;
    private float clearAlpha = 1.0F;

    protected OffscreenTarget(int width, int height) {
        this.width = width;
        this.height = height;

        if (this.framebuffers != null) {
            GlUtils.glDeleteFramebuffers(1, this.framebuffers, 0);
            this.framebuffers = null;
        }
        if (this.textures != null) {
            GlUtils.deleteTextures(1, this.textures);
            this.textures = null;
        }
        if (this.renderbuffers != null) {
            GlUtils.glDeleteRenderbuffers(1, this.renderbuffers, 0);
            this.renderbuffers = null;
        }

        framebuffers = new int[1];
        textures = new int[1];
        renderbuffers = new int[1];

        GlUtils.genFramebuffers(framebuffers, 0);
        GlUtils.genRenderbuffers(renderbuffers);

        GlUtils.activeTexture(GLES20.GL_TEXTURE0);
        GlUtils.genTextures(1, textures, 0);
        GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

        // Null data allocates storage with no contents. Clamp wrapping and linear filtering
        // without mipmaps keep sampling valid for non-power-of-two sizes in OpenGL ES 2.0.
        GlUtils.texImage2D(GLES20.GL_RGBA, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        GlUtils.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GlUtils.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtils.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GlUtils.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        // This target's framebuffer is bound first, so the depth renderbuffer and the texture
        // are both attached to it.
        GlUtils.bindFramebuffer(framebuffers[0]);
        GlUtils.bindRenderbuffer(renderbuffers[0]);
        GlUtils.renderbufferStorage(this.width, this.height);
        GlUtils.framebufferRenderbuffer(renderbuffers[0]);

        GlUtils.framebufferTexture2D(textures[0]);

        // Test for completeness
        int cs = GlUtils.checkFramebufferStatus();
        // A failed status is only logged; construction carries on.
        if (cs != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            LSOLog.e(": Failed to set up render buffer with status " + cs);
        }
        // Unbinding restores the default framebuffer, so later drawing does not land in this
        // target by accident.
        GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtils.bindFramebuffer(0);

    }

    protected final void bindAndClear() {
        // The viewport must match the texture size, or drawing covers only part of it or is cut
        // off.
        GlViewport.setViewport(this.width, this.height);

        GlUtils.bindFramebuffer(0);
        GlUtils.bindFramebuffer(framebuffers[0]);
        GlUtils.clearColor(clearRed, clearGreen, 0, clearAlpha);
        GlUtils.clear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Must not be called after release, when textures is null.
     */
    protected final int getTextureId() {
        return this.textures[0];
    }

    protected final void release() {
        // Each array is nulled after deletion, so a second release deletes nothing.
        if (this.framebuffers != null) {
            GlUtils.glDeleteFramebuffers(1, this.framebuffers, 0);
            this.framebuffers = null;
        }
        if (this.textures != null) {
            GlUtils.deleteTextures(1, this.textures);
            this.textures = null;
        }
        if (this.renderbuffers != null) {
            GlUtils.glDeleteRenderbuffers(1, this.renderbuffers, 0);
            this.renderbuffers = null;
        }
    }

}
