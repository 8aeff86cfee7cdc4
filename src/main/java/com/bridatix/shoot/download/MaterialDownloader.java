/*
 * Downloads one material file into an app-specific external folder and reports progress, success
 * or failure to a DownloadListener. start builds an HttpFileListener that forwards events,
 * resolves the folder with getExternalFilesDir and submits an HttpFileHelper to a lazily created
 * thread pool. When the helper signals the end of the process, the pool is shut down and the busy
 * flag cleared, so start can run again and getThreadExecutor builds a fresh pool.
 */
package com.bridatix.shoot.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MaterialDownloader {

    public static final String ONLINE_MATERIAL_FOLDER = "cameraVideoAnimal";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * The pool gets one thread more than the processor count, so 4 processors give 5 threads.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    private String mURL;
    private String mPrefix;
    private String mMaterialId;

    private Context mContext;

    /**
     * Keeps start from beginning a second run while one is busy; start sets it and only
     * onProcessEnd clears it.
     */
    private boolean mProcessing;

    private DownloadListener mListener;
    private DownloadThreadPool mDownloadThreadPool;

    public MaterialDownloader(Context context, String materialId, String URL, String prefix) {
        mContext = context;
        mMaterialId = materialId;
        mURL = URL;
        mProcessing = false;
        mPrefix = prefix;
    }

    /**
     * Does nothing when the listener is null, the URL is empty or a download is still running;
     * progress 0 is reported before any work begins.
     */
    public void start(DownloadListener listener) {
        if (listener != null && !TextUtils.isEmpty(mURL)
                && !mProcessing) {
            mProcessing = true;
            mListener = listener;
            mListener.onDownloadProgress(0);

            HttpFileListener mEasyHttpListener = new HttpFileListener() {
                @Override
                public void onSaveSuccess(File file) {
                    mListener.onDownloadSuccess(file.getPath());
                    // stop only drops the listener reference; the pool is shut down separately in
                    // onProcessEnd.
                    stop();
                }

                @Override
                public void onSaveFailed(File file, Exception e) {
                    mListener.onDownloadFail("下载失败");
                    stop();
                }

                @Override
                public void onProgressUpdate(int progress) {
                    mListener.onDownloadProgress(progress);
                }

                @Override
                public void onProcessEnd() {
                    // Synchronized on this object, the same lock getThreadExecutor holds, so
                    // shutting down the pool and replacing it never interleave.
                    synchronized (MaterialDownloader.this) {
                        if (mDownloadThreadPool != null) {
                            mDownloadThreadPool.shutdown();
                        }
                    }
                    mProcessing = false;
                }
            };

            File folder=null;

            folder=getExternalFilesDir(mContext,ONLINE_MATERIAL_FOLDER);

            // Rejects a missing external directory or a folder name that begins with null; the
            // saved file name joins the material id and the prefix.
            if (folder != null&&!folder.getName().startsWith("null")) {
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                getThreadExecutor().execute(new HttpFileHelper(mContext, mURL, folder.getPath(),
                        mMaterialId+mPrefix, mEasyHttpListener, true));
            } else {
                listener.onDownloadFail("手机存储空间不足");
                stop();
                return;
            }
        }

    }
    /**
     * Returns a subfolder of the app's external files directory, or null when the context or that
     * directory is missing. A plain file at the same path is deleted and the directories are
     * created; exceptions are printed and the File is still returned, so it may not exist.
     */
    public static File getExternalFilesDir(Context context, String filename) {
        if (context == null) return null;
        Context appContext = context.getApplicationContext();
        File file = appContext.getExternalFilesDir(null);
        if (file==null)return null;
        String directoryPath = file.getPath();
        String Fullpathname = directoryPath + File.separator + filename;
        File F_filename = new File(Fullpathname);
        try {
            if (F_filename.exists() && F_filename.isFile()) {
                F_filename.delete();
            }
            if (!F_filename.exists()) {
                F_filename.mkdirs();
            }
        } catch (Exception e) { //可能抛出异常，例如磁盘权限不足等
            e.printStackTrace();
        }
        return F_filename;
    }


    public void stop() {
        mListener = null;
    }

    public synchronized ThreadPoolExecutor getThreadExecutor() {
        if (mDownloadThreadPool == null || mDownloadThreadPool.isShutdown()) {
            mDownloadThreadPool = new DownloadThreadPool(CORE_POOL_SIZE);
        }
        return mDownloadThreadPool;
    }

    /**
     * Fixed-size pool with an unbounded queue, so while it runs, extra downloads wait in the queue
     * instead of being rejected.
     */
    public static class DownloadThreadPool extends ThreadPoolExecutor {

        public DownloadThreadPool(int corePoolSize) {
            super(corePoolSize, corePoolSize, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingDeque<Runnable>(), Executors.defaultThreadFactory(),
                    new DiscardOldestPolicy());
        }
    }
}
