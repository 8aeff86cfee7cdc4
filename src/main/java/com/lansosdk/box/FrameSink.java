/*
 * Renders decoded video frames into thumbnails. The decoder writes to surface, which feeds a
 * SurfaceTexture on an external texture; onFrameAvailable raises a flag, isFrameAvailable waits
 * for and consumes it, updateTexImage latches the frame, and extractBitmap draws it into an
 * offscreen pbuffer of the unturned size, reads the pixels back and hands the owner a flipped and
 * rotated Bitmap. The constructor makes its EGL context current, so construction, drawing and
 * release belong on that one thread.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 缩略图的输出: 解码器画到surface上, 每一帧画到离屏的pbuffer(缩略图大小), 读出为Bitmap(转正后)交给LSOThumbnailExtract.
 * 在解码的线程上创建和使用.
 */
public class FrameSink implements SurfaceTexture.OnFrameAvailableListener {

    private static final String VERTEX_SHADER = "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";
    /**
     * Each vertex is x, y then u, v, so vertices sit 16 bytes apart; in triangle-strip order they
     * cover the whole viewport.
     */
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

    /** 解码器的输出surface. */
    public Surface surface;

    private final LSOThumbnailExtract owner;
    private final int width;
    private final int height;
    private final int rotation;
    private final int renderWidth;
    private final int renderHeight;
    private final EglCore2 egl = new EglCore2();
    private final SurfaceTexture surfaceTexture;
    private final float[] texMatrix = new float[16];
    private final Object frameLock = new Object();
    private boolean frameAvailable;
    private int program;
    private final int textureId;
    private final ByteBuffer pixels;
    private final FloatBuffer quad;

    /**
     * @param width  缩略图的宽(转正后)
     * @param height 缩略图的高(转正后)
     */
    public FrameSink(LSOThumbnailExtract owner, int width, int height, int rotation) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        // At 90 or 270 degrees the sides swap: width 180, height 320 and rotation 90 give
        // renderWidth 320 and renderHeight 180, the size the frame is drawn and read at.
        boolean turned = rotation % 180 != 0;
        this.renderWidth = turned ? height : width;
        this.renderHeight = turned ? width : height;
        egl.initPbuffer(renderWidth, renderHeight);
        // The program, texture and SurfaceTexture below are created in this context, so it has to
        // be current first.
        egl.makeCurrent();
        program = QuadProgram.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        textureId = QuadProgram.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        pixels = ByteBuffer.allocateDirect(renderWidth * renderHeight * 4).order(ByteOrder.LITTLE_ENDIAN);
        quad = QuadProgram.floats(QUAD);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // The SurfaceTexture can call this on another thread; notifyAll wakes a caller waiting in
        // isFrameAvailable.
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /** 等新的一帧(最多100毫秒). */
    public boolean isFrameAvailable() {
        synchronized (frameLock) {
            if (!frameAvailable) {
                try {
                    // Waits at most 100 ms; an interrupt ends the wait early and the flag is read
                    // as it stands.
                    frameLock.wait(100);
                } catch (InterruptedException ignored) {
                }
            }
            boolean available = frameAvailable;
            // Clearing consumes the signal, so the next call waits for another frame.
            frameAvailable = false;
            return available;
        }
    }

    public void updateTexImage() {
        surfaceTexture.updateTexImage();
    }

    /** 把当前帧画出, 读成Bitmap交给owner. */
    public void extractBitmap(long ptsUs) {
        // Read after updateTexImage has latched the frame; it maps the quad's u, v onto the frame
        // inside the decoder's buffer.
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glViewport(0, 0, renderWidth, renderHeight);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        quad.position(0);
        // Both attributes read the same interleaved quad: positions from float 0, texture
        // coordinates from float 2, each with a 16-byte stride.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        pixels.rewind();
        // The direct buffer is rewound before and after, so the read starts at byte 0 and the
        // bitmap copy does too.
        GLES20.glReadPixels(0, 0, renderWidth, renderHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.rewind();
        Bitmap frame = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(pixels);
        // GL rows start at the bottom: flip, then turn upright
        Matrix matrix = new Matrix();
        // Rows are flipped, then the picture is turned by rotation degrees: a 320x180 render with
        // rotation 90 comes out as a 180x320 bitmap.
        matrix.postScale(1, -1);
        matrix.postRotate(rotation);
        owner.sendBitmap(Bitmap.createBitmap(frame, 0, 0, renderWidth, renderHeight, matrix, true), ptsUs);
    }

    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // The texture and program are deleted before releaseEgl, while their context still exists.
        surfaceTexture.release();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        GLES20.glDeleteProgram(program);
        egl.releaseEgl();
    }
}
