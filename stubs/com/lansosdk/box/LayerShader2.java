package com.lansosdk.box;

import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the video engine's native library (its audio decoder on a handle, and its picture
 * size reader), which can't be had here. The decoder handle decodes with Android's MediaCodec (through
 * AudioTrackExtractor) to 44100 Hz stereo PCM and hands it out chunk by chunk; the picture size is read
 * with Android's BitmapFactory.
 */
public final class LayerShader2 {

    private LayerShader2() {
    }

    private static final Map<Long, Decoding> decoders = new ConcurrentHashMap<>();

    private static final class Decoding {
        String pcmPath;
        RandomAccessFile pcm;
        boolean end;
    }

    /**
     * Opens a decoder handle for the file: its audio is decoded with Android's decoders into a
     * 44100 Hz stereo 16-bit PCM cache; 0 if the file has no audio.
     */
    public static long foxA1(String path) {
        String pcmPath = path == null ? null : new AudioTrackExtractor().extract(path);
        if (pcmPath == null) {
            return 0;
        }
        try {
            Decoding d = new Decoding();
            d.pcmPath = pcmPath;
            d.pcm = new RandomAccessFile(pcmPath, "r");
            long handle = LayerShader.newHandle();
            decoders.put(handle, d);
            return handle;
        } catch (IOException e) {
            new File(pcmPath).delete();
            return 0;
        }
    }

    /** Reads the next chunk of samples into the buffer: the number of bytes, 0 at the end. */
    public static int foxA2(long handle, long ptsUs, byte[] buffer) {
        Decoding d = decoders.get(handle);
        if (d == null || d.end) {
            return 0;
        }
        try {
            int n = d.pcm.read(buffer);
            if (n < buffer.length) {
                d.end = true;
            }
            return Math.max(0, n);
        } catch (IOException e) {
            d.end = true;
            return 0;
        }
    }

    public static void foxA3(long handle) {
        Decoding d = decoders.remove(handle);
        if (d != null) {
            try {
                d.pcm.close();
            } catch (IOException ignored) {
            }
            new File(d.pcmPath).delete();
        }
    }

    /** End of stream. */
    public static boolean foxA4(long handle) {
        Decoding d = decoders.get(handle);
        return d == null || d.end;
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

    /** Duration in whole seconds. */
    public static int foxA8(long handle) {
        Decoding d = decoders.get(handle);
        try {
            return d == null ? 0 : (int) (d.pcm.length() / (44100 * 4));
        } catch (IOException e) {
            return 0;
        }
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
