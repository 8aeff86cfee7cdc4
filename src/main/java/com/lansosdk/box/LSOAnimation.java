package com.lansosdk.box;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An entrance, exit or in-place animation of a layer, read from an AE-exported json (frame rate
 * "fr", frames "ip".."op", size "w"/"h", and the first layer's transform "ks": opacity "o",
 * rotation "r", scale "s", position "p"). Its times are composition times, kept inside the
 * layer's range; over its display time the whole animation plays once.
 */
public class LSOAnimation {
    private final long sourceDurationUs;
    private final float inPoint;
    private final float frameCount;
    private final int compWidth;
    private final int compHeight;
    private final JSONObject transform;

    private long layerStartUs;
    private long layerDurationUs;
    private long startTimeOfComp;
    private long displayDurationUs;
    private long requestedDurationUs;
    /**
     * Volatile, so a mark made on one thread is seen by others without locking.
     */
    private volatile boolean removed = false;
    private EffectTextureRenderer renderer;

    /** type: 1 at the layer's head, 2 at its end, 3 at a time given; the layer places it. */
    public LSOAnimation(String jsonPath, long layerStartUs, long layerDurationUs, int type) throws Exception {
        JSONObject json = new JSONObject(readText(jsonPath));
        float fr = (float) json.getDouble("fr");
        inPoint = (float) json.optDouble("ip", 0);
        frameCount = (float) (json.getDouble("op") - json.optDouble("ip", 0));
        // A frame rate or frame count at or below zero is refused, so the divisions below never
        // divide by zero.
        if (fr <= 0 || frameCount <= 0) {
            throw new Exception("animation json has no frames: " + jsonPath);
        }
        // At 30 fps, 60 frames last 2,000,000 µs.
        this.sourceDurationUs = (long) (frameCount * 1000000L / fr);
        this.compWidth = json.optInt("w", 0);
        this.compHeight = json.optInt("h", 0);
        JSONArray layers = json.optJSONArray("layers");
        // Only the first layer's transform is used. Without it, drawFrame hands back the input
        // texture as is.
        this.transform = layers != null && layers.length() > 0 ? layers.getJSONObject(0).optJSONObject("ks") : null;
        this.layerStartUs = layerStartUs;
        this.layerDurationUs = layerDurationUs;
        this.startTimeOfComp = layerStartUs;
        // At first the animation starts with the layer and is cut to the layer's length.
        this.displayDurationUs = Math.min(sourceDurationUs, layerDurationUs);
    }

    private static String readText(String path) throws IOException {
        File f = new File(path);
        byte[] data = new byte[(int) f.length()];
        try (InputStream in = new FileInputStream(f)) {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
        }
        // The file is read whole and decoded as UTF-8.
        return new String(data, "UTF-8");
    }

    private long layerEndUs() {
        return layerStartUs + layerDurationUs;
    }

    public long getStartTimeOfComp() {
        return startTimeOfComp;
    }

    public long getDisplayDurationUs() {
        return displayDurationUs;
    }

    /**
     * Places the animation at the time the layer gives it (its head, or its end less the
     * animation's length): kept inside the layer, and cut to what is left of the layer.
     */
    void setDefaultStartTime(long timeUs) {
        // For a layer at 1 s to 4 s, a time of 5 s gives a start of 4 s and a display of 0, so
        // getProgress is always -1.
        startTimeOfComp = Math.max(layerStartUs, Math.min(timeUs, layerEndUs()));
        displayDurationUs = Math.min(sourceDurationUs, layerEndUs() - startTimeOfComp);
    }

    /** Moves the animation; a start at or past the layer's end falls back to the layer's start. */
    public void setStartTimeOfComp(long timeUs) {
        // A length set through setDisplayDurationUs is kept across moves; otherwise the source
        // length is used.
        startTimeOfComp = timeUs >= layerEndUs() ? layerStartUs : Math.max(layerStartUs, timeUs);
        displayDurationUs = Math.min(requestedDurationUs > 0 ? requestedDurationUs : sourceDurationUs,
                layerEndUs() - startTimeOfComp);
    }

    /** Sets how long the animation shows; ignored when not positive, cut to the layer's end. */
    public void setDisplayDurationUs(long timeUs) {
        if (timeUs > 0) {
            requestedDurationUs = timeUs;
            // If the start is at or past the layer's end, this is 0 or less, and getProgress
            // returns -1.
            displayDurationUs = Math.min(timeUs, layerEndUs() - startTimeOfComp);
        }
    }

    /** The layer moved: both times are taken as they are. */
    void setStartTimeOfCompAndLayerStartTime(long startUs, long layerStartUs) {
        // Neither time is clamped, and the layer and display durations stay as they were.
        this.layerStartUs = layerStartUs;
        this.startTimeOfComp = startUs;
    }

    /** 0..1 through the animation at composition time timeUs; -1 outside [start, start+display). */
    float getProgress(long timeUs) {
        // The end is excluded. With a start of 1 s and a display of 2 s, a time of 2 s gives 0.5
        // and 3 s gives -1.
        if (displayDurationUs <= 0 || timeUs < startTimeOfComp || timeUs >= startTimeOfComp + displayDurationUs) {
            return -1f;
        }
        return (float) (timeUs - startTimeOfComp) / displayDurationUs;
    }

    void markRemoved() {
        removed = true;
    }

    boolean isRemoved() {
        return removed;
    }

    /** Draws the layer's texture through the animation's transform at timeUs (GL thread). */
    int drawFrame(int width, int height, int inputTexture, long timeUs) {
        float progress = getProgress(timeUs);
        if (progress < 0 || transform == null) {
            return inputTexture;
        }
        // With ip 10, 60 frames and progress 0.5, this is frame 40.
        float frame = inPoint + progress * frameCount;
        float[] pos = valueAt("p", frame);
        float[] scale = valueAt("s", frame);
        float[] rotation = valueAt("r", frame);
        float[] opacity = valueAt("o", frame);
        // A size change frees the old renderer before a new one is made at the new size.
        if (renderer == null || renderer.getWidth() != width || renderer.getHeight() != height) {
            destroy();
            renderer = new EffectTextureRenderer(width, height);
        }
        // Position is in the json's own size, and moves from its centre.
        if (pos != null && compWidth > 0 && compHeight > 0) {
            // With a composition 1000 wide, an x of 750 and a width of 720, the shift is (0.75 -
            // 0.5) * 720 = 180.
            renderer.setTranslation((pos[0] / compWidth - 0.5f) * width, (pos[1] / compHeight - 0.5f) * height);
        }
        // Scale is in percent, and only its first value is used, so 100 gives 1.
        renderer.setScale(scale != null ? scale[0] / 100f : 1f);
        renderer.setRotation(rotation != null ? rotation[0] : 0f);
        // Opacity goes from 0..100 to 0..1.
        renderer.setOpacity(opacity != null ? opacity[0] / 100f : 1f);
        return renderer.draw(inputTexture);
    }

    /**
     * The value of the transform property at frame: a fixed value, or the linear blend of the
     * two key frames around it (held before the first and after the last).
     */
    float[] valueAt(String property, float frame) {
        JSONObject prop = transform != null ? transform.optJSONObject(property) : null;
        if (prop == null) {
            return null;
        }
        Object k = prop.opt("k");
        // When "a" is 0 the property is not animated and "k" is the value itself, a number or a
        // list of numbers.
        if (prop.optInt("a", 0) == 0 || !(k instanceof JSONArray) || ((JSONArray) k).optJSONObject(0) == null) {
            return toFloats(k);
        }
        JSONArray keys = (JSONArray) k;
        float[] last = toFloats(keys.optJSONObject(0).opt("s"));
        for (int i = 0; i + 1 < keys.length(); i++) {
            JSONObject k0 = keys.optJSONObject(i);
            JSONObject k1 = keys.optJSONObject(i + 1);
            float t0 = (float) k0.optDouble("t", 0);
            // A key with no "t" gets t0. That never reaches the division, since frame <= t0 has
            // already returned.
            float t1 = (float) k1.optDouble("t", t0);
            float[] a = toFloats(k0.opt("s"));
            // Older exports keep the end value in "e" of the key before.
            float[] b = k1.has("s") ? toFloats(k1.opt("s")) : toFloats(k0.opt("e"));
            // Pairs with a missing value are skipped, and the blend goes on with the next pair.
            if (a == null || b == null) {
                continue;
            }
            if (frame <= t0) {
                return a;
            }
            if (frame < t1) {
                float f = (frame - t0) / (t1 - t0);
                // When the two values differ in length, only the shorter length is blended.
                float[] out = new float[Math.min(a.length, b.length)];
                for (int j = 0; j < out.length; j++) {
                    out[j] = a[j] + (b[j] - a[j]) * f;
                }
                return out;
            }
            // The frame lies past this pair, so its end value is held in case no later pair
            // matches.
            last = b;
        }
        // With one key this is its "s"; if that key has no "s", it is null.
        return last;
    }

    private static float[] toFloats(Object v) {
        if (v instanceof Number) {
            return new float[]{((Number) v).floatValue()};
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            float[] out = new float[a.length()];
            for (int i = 0; i < out.length; i++) {
                // Entries that are not numbers become 0.
                out[i] = (float) a.optDouble(i, 0);
            }
            return out;
        }
        // Strings, objects and null give null, which callers treat as no value.
        return null;
    }

    /** Frees the GL renderer (GL thread). */
    void destroy() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }
}
