package com.bridatix.shoot.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET of the material catalogue: each call runs on its own thread and its result comes
 * back to the callback on the main thread.
 * The setting {@link #SERVER_PROPERTY} (a system property such as http://127.0.0.1:8090) points
 * every URL given here and to HttpFileHelper at that server, path and query kept; unset, the
 * URLs are used as written.
 */
public class TCHttpURLClient {

    public static final String SERVER_PROPERTY = "catalogue.server";

    private static final int TIMEOUT_MS = 15000;

    private static TCHttpURLClient sInstance;

    /**
     * Posts to the main looper, so callbacks reach the UI thread whatever thread called get.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so threads racing here share one instance.
     */
    public static synchronized TCHttpURLClient getInstance() {
        if (sInstance == null) {
            sInstance = new TCHttpURLClient();
        }
        return sInstance;
    }

    /**
     * onSuccess gets the body of a 200 answer; any other status or an I/O failure calls onError.
     */
    public void get(final String url, final OnHttpCallback callback) {
        // One new thread per call, with no cancel; the callback comes even if the caller has gone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null means failure (a non-200 status or an IOException); an empty 200 body is
                // non-null and counts as success.
                String body = null;
                try {
                    body = read(url);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String result = body;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }, "TCHttpURLClient").start();
    }

    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The URL to open for the given one: on the server of the setting when it is set.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // Unset or empty leaves URLs as written.
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        try {
            return server.replaceAll("/+$", "") + new URL(url).getFile();
        } catch (MalformedURLException e) {
            // An unparseable URL is returned unchanged.
            return url;
        }
    }

    public interface OnHttpCallback {
        void onSuccess(String data);

        void onError();
    }
}
