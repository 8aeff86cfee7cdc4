package com.lansosdk.box;

import android.opengl.GLES20;

/**
 * 拍照用的离屏画布: 一个照片大小的帧缓冲. bind()后画到它上面(视口为照片大小, 可读出像素),
 * unbind()后回到屏幕(视口为合成的大小).
 */
public class PictureEncoder {

    private final int pictureWidth;
    private final int pictureHeight;
    private final int compWidth;
    private final int compHeight;
    private final int[] framebuffer = new int[1];
    private final int[] texture = new int[1];

    public PictureEncoder(int pictureWidth, int pictureHeight, int compWidth, int compHeight) {
        this.pictureWidth = pictureWidth;
        this.pictureHeight = pictureHeight;
        this.compWidth = compWidth;
        this.compHeight = compHeight;
    }

    private void create() {
        texture[0] = QuadProgram.createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, pictureWidth, pictureHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                texture[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** 画到照片上(在GL线程). */
    public void bind() {
        if (framebuffer[0] == 0) {
            create();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glViewport(0, 0, pictureWidth, pictureHeight);
    }

    public void start() {
        bind();
    }

    public void drain() {
        bind();
    }

    /** 回到屏幕. */
    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, compWidth, compHeight);
    }

    public void capture() {
        unbind();
    }

    public void release() {
        if (framebuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
            GLES20.glDeleteTextures(1, texture, 0);
            framebuffer[0] = 0;
            texture[0] = 0;
        }
    }
}
