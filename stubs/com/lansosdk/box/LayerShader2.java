package com.lansosdk.box;

import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the video engine's native library (its audio decoder on a handle, and its picture
 * size reader), which can't be had here. The decoder handle opens and reports its end at once, with
 * no samples; the picture size is read with Android's BitmapFactory.
 */
public final class LayerShader2 {

    private LayerShader2() {
    }

    /** Opens a decoder handle for the file, 0 if there is no file. */
    public static long foxA1(String path) {
        return path == null ? 0 : LayerShader.newHandle();
    }

    /** Decodes the next chunk into the buffer: no bytes. */
    public static int foxA2(long handle, long ptsUs, byte[] buffer) {
        return 0;
    }

    public static void foxA3(long handle) {
    }

    /** End of stream. */
    public static boolean foxA4(long handle) {
        return true;
    }

    /** Channels. */
    public static int foxA5(long handle) {
        return 2;
    }

    /** Sample rate. */
    public static int foxA6(long handle) {
        return 44100;
    }

    /** Bytes per read slice: 1024 stereo 16-bit samples. */
    public static int foxA7(long handle) {
        return 4096;
    }

    /** Duration in seconds. */
    public static int foxA8(long handle) {
        return 0;
    }

    public static int getImageWidth(String path) {
        return bounds(path).outWidth;
    }

    public static int getImageHeight(String path) {
        return bounds(path).outHeight;
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            options.outWidth = 0;
        }
        options.outWidth = Math.max(0, options.outWidth);
        options.outHeight = Math.max(0, options.outHeight);
        return options;
    }
}
