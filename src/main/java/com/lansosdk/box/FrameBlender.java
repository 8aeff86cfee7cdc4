package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

/**
 * Draws a picture frame (a bitmap, or the picture file of a path) over the output of outWidth x
 * outHeight, keeping its proportions (letterboxed), as the video layer's picture source.
 */
public final class FrameBlender {

    private final int outWidth;
    private final int outHeight;
    private final float[] mvp = new float[16];
    private final float[] flip = new float[16];
    private final QuadProgram program = new QuadProgram(QuadProgram.RGBA);
    private FrameRequest frame;
    private FrameRequest uploaded;
    private int texture;

    public FrameBlender(int frameWidth, int frameHeight, int outWidth, int outHeight) {
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        // For example, a 1000x500 frame in a 720x1280 output gives a scale of 0.72, so it is drawn
        // 720x360 and centred with bars above and below.
        float scale = Math.min((float) outWidth / frameWidth, (float) outHeight / frameHeight);
        Matrix.setIdentityM(mvp, 0);
        Matrix.scaleM(mvp, 0, frameWidth * scale / outWidth, frameHeight * scale / outHeight, 1f);
        // bitmaps are stored top row first, GL textures bottom row first
        Matrix.setIdentityM(flip, 0);
        Matrix.translateM(flip, 0, 0f, 1f, 0f);
        Matrix.scaleM(flip, 0, 1f, -1f, 1f);
    }

    public void setFrame(FrameRequest frame) {
        this.frame = frame;
    }

    /** Draws into the bound target; a new frame is uploaded first. */
    public void draw() {
        if (frame == null) {
            return;
        }
        // A frame is uploaded once per new request object; the same request draws again from the
        // existing texture.
        if (frame != uploaded) {
            // A bitmap on the request wins over its path; when neither gives a bitmap, nothing is
            // drawn, not even the last frame.
            Bitmap bitmap = frame.bitmap != null ? frame.bitmap : BitmapFactory.decodeFile(frame.path);
            if (bitmap == null) {
                return;
            }
            if (texture == 0) {
                texture = QuadProgram.createTexture(GLES20.GL_TEXTURE_2D);
            } else {
                // The texture is rebound so that the upload goes to it.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            }
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            uploaded = frame;
        }
        // The viewport is set here because the bound target may have another size.
        GLES20.glViewport(0, 0, outWidth, outHeight);
        program.draw(texture, mvp, flip, 1f);
    }
}
