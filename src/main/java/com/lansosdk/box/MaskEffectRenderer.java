/*
 * Turns the mask paths of an AE-style json into animated white shapes and uses them to cut a
 * texture. setParser reads every layer's masksProperties into per-mask keyframe times and
 * flattened vertex arrays. masksAt finds, for a frame, the keyframe pair around it and
 * interpolates linearly. renderFrame lazily builds a mask frame buffer, a fill program and a blend
 * filter, draws each mask as a triangle fan into the buffer, then blends the input with it. These
 * GL objects are rebuilt when the size changes, and release frees them.
 */
package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongMaskBlendFilter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A transition's mask animation (the masks of an AE json): for a frame index it draws the mask
 * shapes (convex polygons through their vertices, moved linearly between keyframes) white into a
 * mask buffer, and keeps the input picture only inside them (LanSongMaskBlendFilter).
 */
public final class MaskEffectRenderer {

    private static final String VERTEX = "uniform mat4 uMatrix;\nattribute vec2 aPosition;\n"
            + "void main() {\n    gl_Position = uMatrix * vec4(aPosition, 0.0, 1.0);\n}\n";
    /**
     * Every covered pixel becomes opaque white, which the blend then reads as the area to keep.
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "void main() {\n    gl_FragColor = vec4(1.0);\n}\n";

    /** Per mask: keyframe times and the flattened x, y vertices at each. */
    private final List<float[]> maskTimes = new ArrayList<float[]>();
    private final List<float[][]> maskShapes = new ArrayList<float[][]>();
    /**
     * The json's "op" minus "ip"; a missing key counts as 0.
     */
    private float frameCount;
    private int compWidth;
    private int compHeight;
    private FrameBuffer maskBuffer;
    private int maskWidth;
    private int maskHeight;
    private FilterNode blend;
    private LanSongMaskBlendFilter blendFilter;
    private int program;
    private final float[] projection = new float[16];

    public void setParser(EffectJsonParser parser) {
        // Cleared first so a new parser replaces the masks rather than adding to them; a null json
        // leaves no masks, and renderFrame then returns its input.
        maskTimes.clear();
        maskShapes.clear();
        JSONObject json = parser.getJson();
        if (json == null) {
            return;
        }
        compWidth = parser.getWidth();
        compHeight = parser.getHeight();
        frameCount = (float) (json.optDouble("op", 0) - json.optDouble("ip", 0));
        JSONArray layers = json.optJSONArray("layers");
        for (int l = 0; layers != null && l < layers.length(); l++) {
            JSONArray masks = layers.optJSONObject(l).optJSONArray("masksProperties");
            for (int m = 0; masks != null && m < masks.length(); m++) {
                JSONObject path = masks.optJSONObject(m).optJSONObject("pt");
                if (path != null) {
                    addMask(path);
                }
            }
        }
    }

    private void addMask(JSONObject path) {
        List<Float> times = new ArrayList<Float>();
        List<float[]> shapes = new ArrayList<float[]>();
        // When "a" is 0, "k" is read as one shape at time 0; otherwise it is read as a keyframe
        // array, each entry with time "t" and its shape in the first element of "s".
        if (path.optInt("a") == 0) {
            times.add(0f);
            shapes.add(vertices(path.optJSONObject("k")));
        } else {
            JSONArray keys = path.optJSONArray("k");
            for (int i = 0; keys != null && i < keys.length(); i++) {
                JSONObject key = keys.optJSONObject(i);
                JSONArray start = key.optJSONArray("s");
                // Keyframes without "s" are skipped, so times and shapes stay the same length and
                // in the same order.
                if (start != null) {
                    times.add((float) key.optDouble("t"));
                    shapes.add(vertices(start.optJSONObject(0)));
                }
            }
        }
        float[] t = new float[times.size()];
        for (int i = 0; i < t.length; i++) {
            t[i] = times.get(i);
        }
        maskTimes.add(t);
        maskShapes.add(shapes.toArray(new float[0][]));
    }

    private static float[] vertices(JSONObject shape) {
        JSONArray v = shape != null ? shape.optJSONArray("v") : null;
        // Each [x, y] vertex is stored as two floats, so n vertices give 2n; a missing shape or
        // "v" gives an empty array. Only "v" is read, so edges are straight lines.
        float[] out = new float[v != null ? v.length() * 2 : 0];
        for (int i = 0; i < out.length / 2; i++) {
            out[2 * i] = (float) v.optJSONArray(i).optDouble(0);
            out[2 * i + 1] = (float) v.optJSONArray(i).optDouble(1);
        }
        return out;
    }

    public float getFrameCount() {
        return frameCount;
    }

    /** The vertices of each mask at a frame, in the json's pixels (y down). */
    float[][] masksAt(float frame) {
        float[][] out = new float[maskShapes.size()][];
        for (int m = 0; m < out.length; m++) {
            float[] times = maskTimes.get(m);
            float[][] shapes = maskShapes.get(m);
            // Moves k to the last keyframe whose time is at or before the frame; e.g. times
            // {0,10,20} and frame 15 stop at k = 1.
            int k = 0;
            while (k + 1 < times.length && times[k + 1] <= frame) {
                k++;
            }
            // Keeps the shape unchanged after the last keyframe, at or before the current one, or
            // when the two shapes differ in vertex count and cannot be paired.
            if (k + 1 >= times.length || frame <= times[k] || shapes[k].length != shapes[k + 1].length) {
                out[m] = shapes[k];
                continue;
            }
            // Linear fraction between the keyframes: frame 15 between times 10 and 20 gives 0.5,
            // so each coordinate is the midpoint.
            float f = (frame - times[k]) / (times[k + 1] - times[k]);
            out[m] = new float[shapes[k].length];
            for (int i = 0; i < out[m].length; i++) {
                out[m][i] = shapes[k][i] + (shapes[k + 1][i] - shapes[k][i]) * f;
            }
        }
        return out;
    }

    /** Draws the input (width x height) kept inside the masks of frame index; returns the result. */
    public int renderFrame(int textureId, int width, int height, int index) {
        if (maskShapes.isEmpty()) {
            return textureId;
        }
        // A size change frees the buffer, program and blend, so the block below remakes them at
        // the new size.
        if (maskBuffer != null && (width != maskWidth || height != maskHeight)) {
            release();
        }
        if (maskBuffer == null) {
            maskWidth = width;
            maskHeight = height;
            maskBuffer = new FrameBuffer(width, height);
            program = QuadProgram.createProgram(VERTEX, FRAGMENT);
            // Top 0 and bottom compHeight flip y, so the json's y-down pixels fill the buffer
            // whatever its size.
            Matrix.orthoM(projection, 0, 0f, compWidth, compHeight, 0f, -1f, 1f);
            blendFilter = new LanSongMaskBlendFilter();
            // The blend's second texture is the mask buffer, so it sees the shapes drawn below on
            // each frame.
            blendFilter.setSecondTextureId(maskBuffer.getTextureId());
            blend = new FilterNode(blendFilter);
        }
        maskBuffer.bind();
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, projection, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        for (float[] mask : masksAt(index)) {
            // Fewer than three vertices enclose no area and are skipped.
            if (mask.length >= 6) {
                FloatBuffer fan = QuadProgram.floats(mask);
                // Stride 8 bytes: two floats per vertex.
                GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, fan);
                // A fan from the first vertex fills the outline correctly when the outline is
                // convex.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, mask.length / 2);
            }
        }
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glUseProgram(0);
        // Restores the default frame buffer before the blend pass.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Time 0 is passed; the frame index only selects the mask shapes.
        return blend.render(width, height, textureId, 0);
    }

    public void release() {
        if (blend != null) {
            blend.release();
            blend = null;
        }
        if (maskBuffer != null) {
            maskBuffer.release();
            maskBuffer = null;
            // The program is deleted only when a buffer existed, because renderFrame creates both
            // together.
            GLES20.glDeleteProgram(program);
        }
    }
}
