/*
 * Streams one HTTP download to a file and reports through HttpFileListener on the running thread.
 * run catches anything download throws, then either calls onSaveSuccess, or deletes the file and
 * calls onSaveFailed. onProcessEnd runs in a finally, so it follows even if those callbacks throw.
 * The URL passes through TCHttpURLClient.serverUrl, so the catalogue server setting redirects
 * downloads as well.
 */
package com.bridatix.shoot.download;

import android.content.Context;

import com.bridatix.shoot.util.TCHttpURLClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into folderPath/fileName on the thread that runs it, reporting the percentage
 * done (when asked and the length is known), then success or failure, then always onProcessEnd.
 * A status other than 200 fails with an HttpStatusException; a partial file is deleted.
 */
public class HttpFileHelper implements Runnable {

    /**
     * Applied to both connecting and each read, so a stalled server fails the download after 15 s.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String mUrl;
    private final File mFile;
    private final HttpFileListener mListener;
    private final boolean mNeedProgress;

    public HttpFileHelper(Context context, String url, String folderPath, String fileName,
                          HttpFileListener listener, boolean needProgress) {
        mUrl = url;
        mFile = new File(folderPath, fileName);
        mListener = listener;
        mNeedProgress = needProgress;
    }

    @Override
    public void run() {
        Exception error = null;
        try {
            download();
        } catch (Exception e) {
            error = e;
        }
        try {
            if (error == null) {
                mListener.onSaveSuccess(mFile);
            } else {
                mFile.delete();
                mListener.onSaveFailed(mFile, error);
            }
        } finally {
            mListener.onProcessEnd();
        }
    }

    private void download() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TCHttpURLClient.serverUrl(mUrl)).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(code + " " + connection.getResponseMessage());
            }
            // getContentLength is −1 when no length is sent; total > 0 below then keeps progress
            // at 0 and nothing is reported.
            long total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(mFile)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Long math keeps done × 100 from overflowing on large files; 4,096,000 of
                    // 8,192,000 bytes gives 50.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Reporting only when the whole percent changes caps the calls at about 100,
                    // instead of one per 8 KB read.
                    if (mNeedProgress && progress != lastProgress) {
                        lastProgress = progress;
                        mListener.onProgressUpdate(progress);
                    }
                }
            }
        } finally {
            // The connection is released on a bad status or a read failure as well as on success.
            connection.disconnect();
        }
    }
}
