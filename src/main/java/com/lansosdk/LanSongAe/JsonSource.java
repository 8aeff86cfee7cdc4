/*
 * Wraps either a file path or a caller's stream and turns it into a UTF-8 JsonReader on demand.
 */
package com.lansosdk.LanSongAe;

import android.util.JsonReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Where an animation's json comes from: a file path or an open stream.
 */
public final class JsonSource {
    private final String path;
    private final InputStream stream;

    public JsonSource(String path) {
        this.path = path;
        this.stream = null;
    }

    public JsonSource(InputStream stream) {
        this.path = null;
        this.stream = stream;
    }

    public JsonReader openReader() throws IOException {
        // A given stream wins; otherwise the path is opened anew on each call. Closing the reader
        // closes whichever stream it wraps.
        InputStream in = (stream != null) ? stream : new FileInputStream(path);
        return new JsonReader(new InputStreamReader(in, "UTF-8"));
    }
}
