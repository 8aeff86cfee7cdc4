package com.lansosdk.box;

import android.util.JsonReader;

import com.lansosdk.LanSongAe.JsonSource;
import com.lansosdk.aex.parser.TemplateParser;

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
    /**
     * Volatile so the flag set after parsing is seen by other threads.
     */
    private volatile boolean parsed;

    /** Reads the whole json; an unreadable or malformed file is an IOException. */
    static JSONObject parseJson(JsonSource source) throws IOException {
        // try-with-resources closes the reader on every path, including the errors turned into
        // IOException below.
        try (JsonReader reader = source.openReader()) {
            Object value = TemplateParser.readValue(reader);
            if (!(value instanceof JSONObject)) {
                throw new IOException("mask animation json is not an object");
            }
            return (JSONObject) value;
        } catch (JSONException | IllegalStateException e) {
            throw new IOException("mask animation json error", e);
        }
    }

    /** Takes the length from the parsed json. */
    void initAfterParse() {
        if (animationData != null) {
            double fr = animationData.optDouble("fr", 0);
            // Fractional frames are truncated: op 74.5 with ip 0 gives 74.
            frameCount = (int) (animationData.optDouble("op", 0) - animationData.optDouble("ip", 0));
            // E.g. fr 25, ip 0, op 75 gives 75 frames and 75 * 1,000,000 / 25 = 3,000,000 us. A
            // missing or zero fr gives 0.
            durationUs = fr > 0 ? (long) (frameCount * 1000000L / fr) : 0;
        }
    }

    void onParseCompleted() {
        parsed = true;
        LSOLog.d("mask animation parsed: " + frameCount + " frames, " + durationUs + " us");
    }
}
