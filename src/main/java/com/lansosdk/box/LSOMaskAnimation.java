package com.lansosdk.box;

import android.util.JsonReader;

import com.lansosdk.LanSongAe.JsonSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * A mask animation read from an AE-exported json: its frame rate ("fr") and frames ("ip".."op")
 * give its length. The json is parsed off the main thread by a parse task.
 */
public class LSOMaskAnimation {
    public JSONObject animationData;
    private long durationUs;
    private int frameCount;
    private volatile boolean parsed;

    /** Reads the whole json; an unreadable or malformed file is an IOException. */
    static JSONObject parseJson(JsonSource source) throws IOException {
        try (JsonReader reader = source.openReader()) {
            Object value = readValue(reader);
            if (!(value instanceof JSONObject)) {
                throw new IOException("mask animation json is not an object");
            }
            return (JSONObject) value;
        } catch (JSONException | IllegalStateException e) {
            throw new IOException("mask animation json error", e);
        }
    }

    private static Object readValue(JsonReader reader) throws IOException, JSONException {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                JSONObject obj = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    obj.put(name, readValue(reader));
                }
                reader.endObject();
                return obj;
            case BEGIN_ARRAY:
                JSONArray arr = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) {
                    arr.put(readValue(reader));
                }
                reader.endArray();
                return arr;
            case NUMBER:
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

    /** Takes the length from the parsed json. */
    void initAfterParse() {
        if (animationData != null) {
            double fr = animationData.optDouble("fr", 0);
            frameCount = (int) (animationData.optDouble("op", 0) - animationData.optDouble("ip", 0));
            durationUs = fr > 0 ? (long) (frameCount * 1000000L / fr) : 0;
        }
    }

    void onParseCompleted() {
        parsed = true;
        LSOLog.d("mask animation parsed: " + frameCount + " frames, " + durationUs + " us");
    }
}
