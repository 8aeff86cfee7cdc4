package com.lansosdk.aex.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;

import com.lansosdk.aex.TemplateInfo;
import com.lansosdk.box.LSOLog;
import com.lansosdk.box.PrepareTemplateCallback;

/**
 * Parses a VLog template off the main thread and hands the result, or null when the json can't
 * be read, to the callback on the main thread. It reads a JsonReader, or a file path, whose
 * pictures are then found beside the json.
 */
public final class TemplateParseTask extends AsyncTask<Object, Void, TemplateInfo> {
    private final PrepareTemplateCallback callback;

    public TemplateParseTask(Context context, PrepareTemplateCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TemplateInfo doInBackground(Object... sources) {
        try {
            // A path is parsed with its folder as the base for pictures. Any other source must be
            // a JsonReader.
            if (sources[0] instanceof String) {
                return TemplateParser.parse((String) sources[0]);
            }
            JsonReader reader = (JsonReader) sources[0];
            try {
                return TemplateParser.parse(reader);
            } finally {
                // The task closes the reader it was handed, whether parsing succeeds or not.
                reader.close();
            }
        } catch (Exception e) {
            // Any failure, including an empty or wrongly typed source, is logged and passed on as
            // null.
            LSOLog.e("parse template json error.", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(TemplateInfo template) {
        callback.onTemplateParsed(template);
    }
}
