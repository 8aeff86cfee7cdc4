package com.lansosdk.LanSongAe.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;

import com.lansosdk.aex.AexCompositionHolder;
import com.lansosdk.aex.parser.TemplateParseTask;
import com.lansosdk.aex.parser.TemplateParser;
import com.lansosdk.box.AudioSource2;
import com.lansosdk.box.PrepareJsonCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the video engine's native library (its AE json parser, its frame reader on a decoder
 * handle, its YUV copy, rotate and convert routines, its pixel writer and its file check), which can't
 * be had here. The json is parsed with the project's own TemplateParser.
 * The frame reader finds no frame (its handle, from LayerShader.fox1, reports its end at once); the
 * pixel routines do their work in Java on NV12 (Y plane, then interleaved UV) and I420 frames.
 */
public final class AeParser {

    private AeParser() {
    }

    /** Decodes the frame at ptsUs (-1: the next one) into out; its time, or -1 when there is none. */
    public static long decodeFrame(long handle, long ptsUs, byte[] out) {
        return -1;
    }

    public static long readFrame(long handle, long ptsUs, byte[] out) {
        return -1;
    }

    public static long readFrame(long handle, int ptsUs, byte[] out) {
        return -1;
    }

    /** Parses an AE composition json with the project's TemplateParser; an unreadable one holds none. */
    public static AexCompositionHolder parse(String jsonPath) {
        try {
            return new AexCompositionHolder(TemplateParser.parseAex(jsonPath));
        } catch (Exception e) {
            return new AexCompositionHolder(null);
        }
    }

    /** Parses a template json in the background; the callback gets the template, or null on failure. */
    public static void parse(Context context, String jsonPath, PrepareJsonCallback callback) {
        try {
            JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(jsonPath), StandardCharsets.UTF_8));
            new TemplateParseTask(context, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reader);
        } catch (IOException e) {
            callback.onTemplateParsed(null);
        }
    }

    /** Whether the file is a video the engine can open. */
    public static boolean isSupported(String path) {
        AudioSource2 source = new AudioSource2(path);
        return source.prepare() && source.hasVideo();
    }

    /** Writes ARGB pixels to the file as RGBA bytes. */
    public static void savePixels(String path, int[] pixels) {
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            rgba[4 * i] = (byte) (pixels[i] >> 16);
            rgba[4 * i + 1] = (byte) (pixels[i] >> 8);
            rgba[4 * i + 2] = (byte) pixels[i];
            rgba[4 * i + 3] = (byte) (pixels[i] >>> 24);
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(rgba);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies a raw resource to a file in the cache folder and returns its path, null on failure. */
    public static String copyResourceToFile(Context context, int resId) {
        File file = new File(context.getCacheDir(), "res_" + resId + "_" + System.nanoTime());
        try (InputStream in = context.getResources().openRawResource(resId);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }

    /** NV12 to I420. */
    public static void copyToPlanar(byte[] src, int srcStride, byte[] dst, int dstStride, int width, int height) {
        copyPlane(src, srcStride, dst, dstStride, width, height);
        int uv = srcStride * height;
        int u = dstStride * height;
        int v = u + dstStride / 2 * height / 2;
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                dst[u + y * dstStride / 2 + x] = src[uv + y * srcStride + 2 * x];
                dst[v + y * dstStride / 2 + x] = src[uv + y * srcStride + 2 * x + 1];
            }
        }
    }

    /** I420 to NV12. */
    public static void copyFromPlanar(byte[] src, int srcStride, byte[] dst, int dstStride, int width, int height) {
        copyPlane(src, srcStride, dst, dstStride, width, height);
        int u = srcStride * height;
        int v = u + srcStride / 2 * height / 2;
        int uv = dstStride * height;
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                dst[uv + y * dstStride + 2 * x] = src[u + y * srcStride / 2 + x];
                dst[uv + y * dstStride + 2 * x + 1] = src[v + y * srcStride / 2 + x];
            }
        }
    }

    private static void copyPlane(byte[] src, int srcStride, byte[] dst, int dstStride, int width, int height) {
        for (int y = 0; y < height; y++) {
            System.arraycopy(src, y * srcStride, dst, y * dstStride, width);
        }
    }

    /** Turns an I420 frame of width x height clockwise by 90 degrees: the result is height wide. */
    public static void rotate90(byte[] src, byte[] dst, int width, int height) {
        rotate(src, dst, width, height, 90);
    }

    public static void rotate180(byte[] src, byte[] dst, int width, int height) {
        rotate(src, dst, width, height, 180);
    }

    public static void rotate270(byte[] src, byte[] dst, int width, int height) {
        rotate(src, dst, width, height, 270);
    }

    private static void rotate(byte[] src, byte[] dst, int width, int height, int angle) {
        rotatePlane(src, 0, dst, 0, width, height, angle);
        int ySize = width * height;
        int cw = width / 2;
        int ch = height / 2;
        rotatePlane(src, ySize, dst, ySize, cw, ch, angle);
        rotatePlane(src, ySize + cw * ch, dst, ySize + cw * ch, cw, ch, angle);
    }

    private static void rotatePlane(byte[] src, int srcOffset, byte[] dst, int dstOffset, int width, int height,
                                    int angle) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int target;
                if (angle == 90) {
                    target = x * height + (height - 1 - y);
                } else if (angle == 180) {
                    target = (height - 1 - y) * width + (width - 1 - x);
                } else {
                    target = (width - 1 - x) * height + y;
                }
                dst[dstOffset + target] = src[srcOffset + y * width + x];
            }
        }
    }

    /** NV12 to RGBA (BT.601, video range). */
    public static void toRgba(byte[] yuv, int yStride, byte[] rgba, int rgbaStride, int width, int height) {
        int uvStart = yStride * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (yuv[y * yStride + x] & 0xFF) - 16;
                int uv = uvStart + (y / 2) * yStride + (x & ~1);
                int d = (yuv[uv] & 0xFF) - 128;
                int e = (yuv[uv + 1] & 0xFF) - 128;
                int o = y * rgbaStride + 4 * x;
                rgba[o] = clamp((298 * c + 409 * e + 128) >> 8);
                rgba[o + 1] = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                rgba[o + 2] = clamp((298 * c + 516 * d + 128) >> 8);
                rgba[o + 3] = (byte) 0xFF;
            }
        }
    }

    private static byte clamp(int value) {
        return (byte) Math.max(0, Math.min(255, value));
    }
}
