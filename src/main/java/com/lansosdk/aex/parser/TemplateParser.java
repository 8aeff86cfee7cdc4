package com.lansosdk.aex.parser;

import android.graphics.Color;
import android.util.JsonReader;

import com.lansosdk.aex.AexTemplate;
import com.lansosdk.aex.TemplateInfo;
import com.lansosdk.aex.model.ImageAsset;
import com.lansosdk.aex.model.TextStyle;
import com.lansosdk.aex.model.layer.AeFrameData;
import com.lansosdk.aex.model.layer.Layer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a template exported from After Effects as json: frame rate "fr", frame range "ip"-"op",
 * size "w"/"h", pictures in "assets" (id, w, h, folder "u", file "p") and "layers" (name "nm",
 * type "ty": 2 image, 5 text, picture "refId", frames "ip"-"op", transform "ks" with position
 * "p", anchor "a", scale "s" in percent, rotation "r", opacity "o", each a value or a list of
 * keyframes at frame "t" with start value "s" and optional end value "e" or hold "h").
 * Each layer gets its transform for every frame it is shown in, interpolated linearly between
 * keyframes.
 */
public final class TemplateParser {

    private TemplateParser() {
    }

    /** A VLog template; picture paths are taken as the template writes them. */
    public static TemplateInfo parse(JsonReader reader) throws IOException, JSONException {
        return toInfo(read(reader), null);
    }

    /** A VLog template file; picture paths are relative to its folder. */
    public static TemplateInfo parse(String jsonPath) throws IOException, JSONException {
        return toInfo(read(jsonPath), new File(jsonPath).getParent());
    }

    /** An AEX template file; picture paths are relative to its folder. */
    public static AexTemplate parseAex(String jsonPath) throws IOException, JSONException {
        JSONObject root = read(jsonPath);
        return new AexTemplate(frameRate(root), durationMs(root), readLayers(root, new File(jsonPath).getParent()));
    }

    private static TemplateInfo toInfo(JSONObject root, String baseDir) throws JSONException {
        return new TemplateInfo(root.optInt("w"), root.optInt("h"), frameRate(root), durationMs(root),
                readLayers(root, baseDir));
    }

    private static JSONObject read(String jsonPath) throws IOException, JSONException {
        // The file is read as UTF-8 whatever the platform default. The reader is closed even when
        // parsing fails.
        JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(jsonPath), "UTF-8"));
        try {
            return read(reader);
        } finally {
            reader.close();
        }
    }

    private static JSONObject read(JsonReader reader) throws IOException, JSONException {
        Object value = readValue(reader);
        // The top of the template must be a json object. An array or a bare value is refused.
        if (!(value instanceof JSONObject)) {
            throw new JSONException("template json is not an object");
        }
        return (JSONObject) value;
    }

    /** Reads one JSON value (object, array, number, boolean, null or string) into org.json types. */
    public static Object readValue(JsonReader reader) throws IOException, JSONException {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                JSONObject object = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    // JSONObject.put replaces, so a name that repeats keeps its last value.
                    object.put(reader.nextName(), readValue(reader));
                }
                reader.endObject();
                return object;
            case BEGIN_ARRAY:
                JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) {
                    array.put(readValue(reader));
                }
                reader.endArray();
                return array;
            case NUMBER:
                // Every number becomes a Double. optInt and optDouble convert it back, so 1280 is
                // stored as 1280.0 and still reads as 1280.
                return reader.nextDouble();
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return JSONObject.NULL;
            default:
                return reader.nextString();
        }
    }

    private static float frameRate(JSONObject root) {
        // A missing, non-numeric or non-positive rate falls back to 25, which also keeps every
        // division by fps defined.
        float fps = (float) root.optDouble("fr", 25);
        return (fps > 0) ? fps : 25;
    }

    /** The template's length, e.g. frames 0 to 90 at 30 fps give 3000 ms. */
    private static long durationMs(JSONObject root) {
        return (long) ((root.optDouble("op", 0) - root.optDouble("ip", 0)) * 1000.0 / frameRate(root));
    }

    private static long framesToUs(int frames, float fps) {
        // Truncated: 45 frames at 30 fps give 1,500,000 us, and 1 frame gives 33,333 us.
        return (long) (frames * 1000000.0 / fps);
    }

    private static List<Layer> readLayers(JSONObject root, String baseDir) throws JSONException {
        float fps = frameRate(root);
        // Layer frames are made relative to this first frame. For example, ip 10 and op 100 give
        // total 90.
        int first = (int) Math.round(root.optDouble("ip", 0));
        int total = (int) Math.round(root.optDouble("op", 0)) - first;
        int compWidth = root.optInt("w");
        int compHeight = root.optInt("h");

        Map<String, ImageAsset> assets = new HashMap<>();
        JSONArray assetList = root.optJSONArray("assets");
        for (int i = 0; assetList != null && i < assetList.length(); i++) {
            JSONObject a = assetList.getJSONObject(i);
            // Only entries with a file name "p" become pictures. Other entries, and layers
            // pointing at them, get no asset.
            if (a.has("p")) {
                // Folder and file are joined as written, e.g. "images/" and "img_0.png". A
                // relative result is then put under baseDir.
                String file = a.optString("u", "") + a.optString("p");
                if (baseDir != null && !new File(file).isAbsolute()) {
                    file = new File(baseDir, file).getPath();
                }
                // A repeated id replaces the earlier picture.
                assets.put(a.optString("id"), new ImageAsset(a.optInt("w"), a.optInt("h"), file));
            }
        }

        List<Layer> layers = new ArrayList<>();
        JSONArray layerList = root.optJSONArray("layers");
        for (int i = 0; layerList != null && i < layerList.length(); i++) {
            JSONObject json = layerList.getJSONObject(i);
            Layer layer = new Layer();
            layer.name = json.optString("nm");
            layer.type = json.optInt("ty", -1);
            // This is null when the layer names no picture, so asset stays null.
            layer.refId = json.optString("refId", null);
            layer.asset = (layer.refId != null) ? assets.get(layer.refId) : null;
            // Frames count from the template's first frame and stay inside the template.
            layer.inFrame = clamp((int) Math.round(json.optDouble("ip", first)) - first, 0, total);
            // With template ip 10, a layer with ip 5 starts at 0 and one with op 120 ends at 90.
            // outFrame never falls below inFrame, so the frame count is never negative.
            layer.outFrame = clamp((int) Math.round(json.optDouble("op", first + total)) - first, layer.inFrame, total);
            layer.startTimeUs = framesToUs(layer.inFrame, fps);
            layer.durationUs = framesToUs(layer.getFrameCount(), fps);

            int layerWidth = compWidth;
            int layerHeight = compHeight;
            if (layer.type == Layer.TYPE_TEXT) {
                layer.style = readText(json, compWidth, compHeight);
            } else if (layer.asset != null) {
                layer.style = new TextStyle();
                layer.style.path = layer.asset.path;
                layer.style.width = layer.asset.width;
                layer.style.height = layer.asset.height;
            }
            if (layer.style != null) {
                layerWidth = layer.style.width;
                layerHeight = (int) layer.style.height;
            }
            JSONObject ks = json.optJSONObject("ks");
            // The loop includes outFrame: the extra, invisible entry marks where the layer ends,
            // so frames holds frameCount + 1 entries.
            for (int f = layer.inFrame; f <= layer.outFrame; f++) {
                // Keyframes are looked up at the template's own frame number, f + first.
                AeFrameData frame = frameAt(ks, f + first, layerWidth, layerHeight, compWidth, compHeight);
                frame.frameIndex = f;
                frame.visible = f < layer.outFrame;
                layer.frames.add(frame);
            }
            layers.add(layer);
        }
        return layers;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(v, max));
    }

    /**
     * The transform at a frame. Position places the anchor point, so the layer's centre is the
     * position moved by the anchor's distance from the layer's middle, scaled.
     */
    private static AeFrameData frameAt(JSONObject ks, float t, int layerWidth, int layerHeight,
                                       int compWidth, int compHeight) throws JSONException {
        AeFrameData d = new AeFrameData();
        // The defaults are the identity: centred in the composition, anchor in the layer's middle,
        // 100 % scale, no rotation, full opacity.
        float[] p = new float[]{compWidth / 2f, compHeight / 2f};
        float[] a = new float[]{layerWidth / 2f, layerHeight / 2f};
        float[] s = new float[]{100, 100};
        float r = 0;
        float o = 100;
        if (ks != null) {
            JSONObject pos = ks.optJSONObject("p");
            // With separate dimensions, x and y are two properties, each read on its own.
            if (pos != null && pos.optBoolean("s")) {
                p = new float[]{valueAt(pos.optJSONObject("x"), t, p)[0], valueAt(pos.optJSONObject("y"), t, p)[0]};
            } else {
                p = valueAt(pos, t, p);
            }
            a = valueAt(ks.optJSONObject("a"), t, a);
            s = valueAt(ks.optJSONObject("s"), t, s);
            r = valueAt(ks.optJSONObject("r"), t, new float[]{r})[0];
            o = valueAt(ks.optJSONObject("o"), t, new float[]{o})[0];
        }
        d.scaleX = s[0] / 100f;
        // A single scale value applies to both axes.
        d.scaleY = ((s.length > 1) ? s[1] : s[0]) / 100f;
        d.scale = d.scaleX;
        // For example, a 200-wide layer anchored at x 0, placed at 500 with 50 % scale, has its
        // centre at 500 + (100 - 0) × 0.5 = 550.
        d.centerX = p[0] + (layerWidth / 2f - a[0]) * d.scaleX;
        d.centerY = ((p.length > 1) ? p[1] : 0) + (layerHeight / 2f - ((a.length > 1) ? a[1] : 0)) * d.scaleY;
        d.x = d.centerX;
        d.y = d.centerY;
        d.rotation = r;
        d.opacity = o / 100f;
        // Without a composition size the offsets stay 0 instead of dividing by zero.
        if (compWidth > 0 && compHeight > 0) {
            d.translateX = (d.centerX - compWidth / 2f) / compWidth;
            d.translateY = (d.centerY - compHeight / 2f) / compHeight;
        }
        return d;
    }

    /**
     * A property's value at frame t: a plain value, or keyframes. Before the first keyframe its
     * value holds, between two it moves linearly (or holds with "h"), after the last the value
     * reached holds. A keyframe with only a time ends the previous one's move.
     */
    private static float[] valueAt(JSONObject property, float t, float[] fallback) throws JSONException {
        if (property == null) {
            return fallback;
        }
        Object k = property.opt("k");
        // A plain number or number array under "k" is the value at every frame. A keyframe list
        // fails floats and is walked below.
        float[] plain = floats(k);
        if (plain != null) {
            return plain;
        }
        if (!(k instanceof JSONArray) || ((JSONArray) k).length() == 0) {
            return fallback;
        }
        JSONArray keys = (JSONArray) k;
        float[] reached = null;
        for (int i = 0; i < keys.length(); i++) {
            JSONObject key = keys.getJSONObject(i);
            float[] from = floats(key.opt("s"));
            if (from == null) {
                // A keyframe without a start continues from the value reached so far, or from the
                // fallback at the first key.
                from = (reached != null) ? reached : fallback;
            }
            double t0 = key.optDouble("t", 0);
            JSONObject next = keys.optJSONObject(i + 1);
            // At or before a keyframe's time, its start holds. The last keyframe's start holds
            // from then on.
            if (t <= t0 || next == null) {
                return from;
            }
            float[] to = floats(key.opt("e"));
            if (to == null) {
                // Without an end value, the move heads for the next keyframe's start.
                to = floats(next.opt("s"));
            }
            double t1 = next.optDouble("t", t0);
            if (t < t1) {
                // A hold, no target, or a next key that is not later all keep the start value
                // until the next key.
                if (to == null || key.optInt("h") == 1 || t1 <= t0) {
                    return from;
                }
                // For example, moving from 0 at t 10 to 100 at t 20, t 15 gives f 0.5 and a value
                // of 50.
                float f = (float) ((t - t0) / (t1 - t0));
                // Values of different lengths are cut to the shorter one.
                float[] v = new float[Math.min(from.length, to.length)];
                for (int j = 0; j < v.length; j++) {
                    v[j] = from[j] + (to[j] - from[j]) * f;
                }
                return v;
            }
            // Past the next key, this records where the move ended, for a following key that has
            // no start.
            reached = (to != null) ? to : from;
        }
        return reached;
    }

    /** A number or an array of numbers; null for anything else, such as a keyframe list. */
    private static float[] floats(Object value) {
        if (value instanceof Number) {
            return new float[]{((Number) value).floatValue()};
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            float[] v = new float[array.length()];
            for (int i = 0; i < v.length; i++) {
                Object item = array.opt(i);
                if (!(item instanceof Number)) {
                    return null;
                }
                v[i] = ((Number) item).floatValue();
            }
            // An empty array gives null, as does any non-number item. This is how keyframe lists
            // are told apart from values.
            return (v.length > 0) ? v : null;
        }
        return null;
    }

    /** Text, font, colour (0-1 or 0-255 components) and box size of a text layer's first document. */
    private static TextStyle readText(JSONObject layer, int compWidth, int compHeight) throws JSONException {
        TextStyle style = new TextStyle();
        JSONObject doc = null;
        JSONObject t = layer.optJSONObject("t");
        JSONObject d = (t != null) ? t.optJSONObject("d") : null;
        JSONArray k = (d != null) ? d.optJSONArray("k") : null;
        if (k != null && k.length() > 0) {
            // Only the first text document is read. Later text keyframes are ignored.
            doc = k.getJSONObject(0).optJSONObject("s");
        }
        if (doc == null) {
            // A layer without a document gets the defaults: empty text, no font name, and size 0,
            // which fits the layer height.
            doc = new JSONObject();
        }
        style.text = doc.optString("t", "");
        style.fontName = doc.optString("f", null);
        style.fontSize = (float) doc.optDouble("s", 0);
        float[] fc = floats(doc.opt("fc"));
        if (fc != null && fc.length >= 3) {
            // If all components are at or below 1, they are taken as 0-1 and scaled by 255, so [1,
            // 0.5, 0] gives (255, 127, 0). Any larger component means the colour is already 0-255.
            float scale = (fc[0] > 1 || fc[1] > 1 || fc[2] > 1) ? 1 : 255;
            style.color = Color.rgb((int) (fc[0] * scale), (int) (fc[1] * scale), (int) (fc[2] * scale));
        }
        float[] box = floats(doc.opt("sz"));
        style.width = (box != null) ? (int) box[0] : compWidth;
        style.height = (box != null && box.length > 1) ? box[1]
                : ((style.fontSize > 0) ? style.fontSize * 1.2f : compHeight / 10f);
        return style;
    }
}
