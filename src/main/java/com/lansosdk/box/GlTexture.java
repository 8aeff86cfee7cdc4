/*
 * Static front end to the segmentation SDK: init or initAsync sets it up, segment runs it on a GL
 * texture while summing the time spent, and release frees it. initAsync starts one background
 * InitTask. segment and release first join that thread, so they do not run while asynchronous
 * setup is still in progress. copyAsset gives InitTask file paths by copying assets into the app's
 * files directory.
 */
package com.lansosdk.box;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GlTexture {
    /**
     * 异步初始化的线程
     */
    static Thread initThread=null;

    /** Time spent segmenting so far, in microseconds. */
    private static long elapsedUs = 0;

    public static int segment(int texId, float[] mvp, int w, int h) throws Exception {
        waitInitThread();
        long start = System.nanoTime();
        try {
            return TenLineSdk.getInstance().segment(texId, mvp, w, h);
        } finally {
            // Runs in finally, so a call that throws still adds its time; for example, 2,500,000
            // ns elapsed adds 2,500 us.
            elapsedUs += (System.nanoTime() - start) / 1000;
        }
    }

    public static long getElapsedTimeUs() {
        return elapsedUs;
    }

    public static long getNativeHandle() {
        return SegmentEngine.nativeHandle;
    }

    public static void init(Context context, String licenseCodes, String modelPath, String modelName) {
        Log.i("TenLine", "Ten Line Segment  init sdk . version is " + TenLineSdk.getSdkVersion() + " build is :" + TenLineSdk.getBuildId());
        TenLineSdk.init(context, licenseCodes, modelPath, modelName);
    }


    static String copyAsset(Context context, String path) {
        InputStream in = null;
        FileOutputStream fos = null;

        // Copies go under files/tenline/, and only that folder is created; the asset path is
        // appended as it is.
        String destFile = context.getFilesDir().getAbsolutePath() + "/tenline/";
        File destPath = new File(destFile);
        destPath.mkdirs();

        destFile = destFile + path;

        File destModel = new File(destFile);
        // Any earlier copy is deleted first, so each call rewrites the file from the asset.
        if (destModel.exists()) {
            destModel.delete();
        }

        try {
            in = context.getAssets().open(path);
            fos = new FileOutputStream(destModel);

            byte[] buffer = new byte[3072];
            int count = 0;
            while ((count = in.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The path is returned even when opening or copying failed, so the file at it may be
        // missing or partial.
        return destFile;
    }

    public static void release() {
        waitInitThread();
        TenLineSdk.getInstance().release();
    }

    /**
     * 异步初始化
     */
    public  static void initAsync(Context context, String licenseCodes, String modelPath, String modelName) {
        Log.i("TenLine", "Ten Line Segment  init sdk . version is " + TenLineSdk.getSdkVersion() + " build is :" + TenLineSdk.getBuildId());
        // Only a call made while no init thread is pending starts a task; other calls do nothing
        // until InitTask clears the field.
        if(initThread==null){
            initThread=new Thread(new InitTask(context,modelPath,modelName,licenseCodes));
            initThread.start();
        }
    }
    /**
     * Called by InitTask when it finishes; the value returned is always null.
     */
    static Thread clearInitThread(){
        initThread=null;
        return initThread;
    }

    private static void waitInitThread(){
        if(initThread !=null){
            try {
                // Blocks the caller until InitTask ends; on interrupt the field stays set and the
                // caller goes on without waiting.
                initThread.join();
                initThread=null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
