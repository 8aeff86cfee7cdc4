package com.lansosdk.LanSongFilter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * A GPU filter: a vertex and a fragment shader and the uniforms it sets while drawing. The engine
 * compiles the program (prepending "precision mediump float; uniform sampler2D
 * inputImageTexture;" to the fragment shader), hands it to init(int), and draws a quad with the
 * attributes "position" and "inputTextureCoordinate". Without shaders of its own it draws its
 * input unchanged, scaled by the alpha/red/green/blue percents the engine sets.
 */
public class LanSongFilter {

    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";

    /** The pass-through shader; LSOLayer/LSOCamLayer compare a filter's shader with this text. */
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture2;\nuniform sampler2D inputImageTexture3;\nuniform sampler2D inputImageTexture4;\n \n uniform lowp float alphaPercent;\n uniform lowp float redPercent;\n uniform lowp float greenPercent;\n uniform lowp float bluePercent;\n\nvoid main() {\n    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor=vec4(color.r*redPercent,color.g *greenPercent,color.b *bluePercent,color.a*alphaPercent);}\n";

    /** Set while the filter's value is neutral: the engine then passes the input through. */
    public boolean disableFilter = false;

    /**
     * Filled by the setters, possibly off the GL thread, and drained in order at the next draw;
     * every access locks the list.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<Runnable>();
    private final String vertexShader;
    private final String fragmentShader;
    protected String filterName;
    protected int programId;
    protected int outputWidth;
    protected int outputHeight;
    private boolean inited;

    /** Second input, bound to unit 3 as inputImageTexture2 while drawing (blend/mask filters). */
    private int secondTextureLocation = -1;
    /**
     * -1 means there is no second input, and onDrawArraysPre then binds nothing.
     */
    private int secondTextureId = -1;
    /**
     * True only for a texture this filter generated; only that texture is deleted in onDestroy.
     */
    private boolean ownSecondTexture;
    private Bitmap secondBitmap;
    private boolean recycleSecondBitmap;

    public LanSongFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    /** A pass-through filter shown under the given name in the app's filter lists. */
    public LanSongFilter(String name) {
        this();
        this.filterName = name;
    }

    public LanSongFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    /** Takes the compiled program and looks up the uniforms; the GL context is current. */
    public final void init(int programId) {
        this.programId = programId;
        // Zeroed so the first size after init counts as new and subclasses queue their size
        // uniforms again.
        outputWidth = 0;
        outputHeight = 0;
        // -1 when the shader has no inputImageTexture2; the second input is then never bound.
        secondTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
        onInit();
        inited = true;
    }

    /** Subclasses look up their uniform locations here and queue their current values. */
    protected void onInit() {
    }

    public boolean isInited() {
        return inited;
    }

    public int getProgramId() {
        return programId;
    }

    /** Called before each draw; subclasses with size uniforms queue them when isNewSize says so. */
    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Binds the second input, uploading a pending bitmap first. */
    public void onDrawArraysPre() {
        // Done at draw time, where the GL context is current.
        if (secondBitmap != null) {
            uploadSecondBitmap();
        }
        if (secondTextureId != -1 && secondTextureLocation >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTextureId);
            // Sampler unit 3 matches GL_TEXTURE3 above.
            GLES20.glUniform1i(secondTextureLocation, 3);
        }
    }

    public void onDrawArraysAfter() {
        if (secondTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Restores unit 0 as the active texture unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    /** Runs the uniform updates queued since the last draw; the program is in use. */
    public void runLayerdingOnDrawTasks() {
        synchronized (runOnDraw) {
            // Runs in queue order, so the later of two sets of the same uniform wins.
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    public boolean canDestroy() {
        return true;
    }

    /** The program belongs to whoever compiled it; the filter frees only its own texture. */
    public void onDestroy() {
        inited = false;
        // A texture given through setSecondTexture stays with its caller and is not deleted.
        if (ownSecondTexture && secondTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{secondTextureId}, 0);
            secondTextureId = -1;
        }
    }

    protected boolean isNewSize(int width, int height) {
        // Compares with the stored size, so subclasses must call this before
        // super.onOutputSizeChanged overwrites it.
        return width != outputWidth || height != outputHeight;
    }

    protected void runOnDraw(Runnable task) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(task);
        }
    }

    /** Sets a float uniform at the next draw (or right after init if not inited yet). */
    protected void setFloat(final String uniform, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The location is looked up at each run; a name the shader lacks gives -1, and GL
                // ignores a set at -1.
                GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, uniform), value);
            }
        });
    }

    protected void setFloatVec2(final String uniform, final float x, final float y) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2f(GLES20.glGetUniformLocation(programId, uniform), x, y);
            }
        });
    }

    protected void setFloatVec4(final String uniform, final float[] value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The caller's array is read only when the task runs, so changes made before then
                // are what is uploaded.
                GLES20.glUniform4fv(GLES20.glGetUniformLocation(programId, uniform), 1, value, 0);
            }
        });
    }

    /** Uses a texture the caller owns as the second input. */
    protected void setSecondTexture(int textureId) {
        // The filter never deletes this texture; the caller keeps it alive while the filter draws.
        secondTextureId = textureId;
        ownSecondTexture = false;
    }

    /** Uploads the bitmap as the second input at the next draw. */
    protected void setSecondBitmap(Bitmap bitmap, boolean recycle) {
        // Only the last bitmap set before a draw is uploaded.
        secondBitmap = bitmap;
        recycleSecondBitmap = recycle;
    }

    /** Uploads RGBA pixels of width x height as the second input at the next draw. */
    protected void setSecondPixels(final ByteBuffer pixels, final int width, final int height) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                bindOwnSecondTexture();
                // Rewound so the upload reads from the start, whatever the caller's position.
                pixels.position(0);
                // The buffer must hold width × height × 4 bytes; for example, 720 × 1280 needs
                // 3,686,400.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            }
        });
    }

    private void uploadSecondBitmap() {
        Bitmap bitmap = secondBitmap;
        // Cleared first, so each bitmap is uploaded once.
        secondBitmap = null;
        // A bitmap recycled before the draw is dropped and the previous second texture stays.
        if (bitmap.isRecycled()) {
            return;
        }
        bindOwnSecondTexture();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Recycled only after its pixels are on the GPU.
        if (recycleSecondBitmap) {
            bitmap.recycle();
        }
    }

    private void bindOwnSecondTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // A caller's texture is never written into: a new one is generated instead, and later
        // uploads reuse it.
        if (!ownSecondTexture || secondTextureId == -1) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            secondTextureId = ids[0];
            ownSecondTexture = true;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTextureId);
            // Linear filtering and clamp to edge work for sizes that are not powers of two in
            // OpenGL ES 2.0.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTextureId);
        }
    }
}
