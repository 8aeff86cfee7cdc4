package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Turns decoded YUV 4:2:0 frames with interleaved chroma (NV21, or NV12 when nv21 is false) of the
 * video's size into an RGBA texture of that size.
 */
public final class YuvTextureRenderer {

    private final int width;
    private final int height;
    private final boolean nv21;
    private final float[] mvp = new float[16];
    private final QuadProgram program = new QuadProgram(QuadProgram.YUV);
    private FrameBuffer target;
    private byte[] frame;
    private int yTexture;
    private int uvTexture;

    public YuvTextureRenderer(int padWidth, int padHeight, int width, int height, boolean nv21) {
        this.width = width;
        this.height = height;
        this.nv21 = nv21;
    }

    /** The next frame, mirrored left-right and/or turned upside down (bytes start at the top row). */
    public void upload(byte[] frame, boolean mirror, boolean flip) {
        this.frame = frame;
        Matrix.setIdentityM(mvp, 0);
        // A scale of -1 mirrors about the centre in clip space.
        Matrix.scaleM(mvp, 0, mirror ? -1f : 1f, flip ? -1f : 1f, 1f);
    }

    public void render() {
        if (frame == null) {
            return;
        }
        if (target == null) {
            // The target is made at the first render, on the GL thread.
            target = new FrameBuffer(width, height);
        }
        // Y is one channel per texel. UV starts at width*height and is half size, with two
        // channels per texel for each chroma pair.
        yTexture = QuadProgram.uploadPlane(yTexture, frame, 0, width, height, GLES20.GL_LUMINANCE);
        uvTexture = QuadProgram.uploadPlane(uvTexture, frame, width * height, width / 2, height / 2,
                GLES20.GL_LUMINANCE_ALPHA);
        target.bind();
        // The flag is true for NV12.
        program.draw(yTexture, uvTexture, !nv21, mvp, null, 1f, 1f, 1f, 1f);
        // The default framebuffer is bound again so later draws do not land in target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getTextureId() {
        return target != null ? target.getTextureId() : -1;
    }

    public void release() {
        GLES20.glDeleteTextures(2, new int[]{yTexture, uvTexture}, 0);
        yTexture = 0;
        uvTexture = 0;
        if (target != null) {
            target.release();
            target = null;
        }
        program.release();
    }
}
