package com.lansosdk.aex.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;

import com.lansosdk.aex.TemplateInfo;
import com.lansosdk.box.LSOLog;
import com.lansosdk.box.PrepareTemplateCallback;

import java.io.IOException;

/**
 * Parses a VLog template off the main thread and hands the result, or null when the json can't
 * be read, to the callback on the main thread.
 */
public final class TemplateParseTask extends AsyncTask<JsonReader, Void, TemplateInfo> {
    private final PrepareTemplateCallback callback;

    public TemplateParseTask(Context context, PrepareTemplateCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TemplateInfo doInBackground(JsonReader... readers) {
        try {
            return TemplateParser.parse(readers[0]);
        } catch (Exception e) {
            LSOLog.e("parse template json error.", e);
            return null;
        } finally {
            try {
                readers[0].close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TemplateInfo template) {
        callback.onTemplateParsed(template);
    }
}
