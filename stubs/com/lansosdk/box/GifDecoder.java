package com.lansosdk.box;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the video engine's native library (its GIF decoder on a handle), which can't be had
 * here. It decodes with the served GIF decoder of the Glide package: each call gives the next
 * frame's ARGB pixels and its time in microseconds.
 */
public final class GifDecoder {

    private static final Map<Long, Decoding> decoders = new ConcurrentHashMap<>();

    private static final class Decoding {
        StandardGifDecoder decoder;
        int index;
        long ptsUs;
    }

    private GifDecoder() {
    }

    /** Opens the file; 0 when it isn't a readable GIF. */
    public static long decoderInit(String path) {
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            GifHeader header = new GifHeaderParser().setData(data).parseHeader();
            if (header.getNumFrames() <= 0) {
                return 0;
            }
            Decoding decoding = new Decoding();
            decoding.decoder = new StandardGifDecoder(new PixelProvider(), header, ByteBuffer.wrap(data));
            long handle = LayerShader.newHandle();
            decoders.put(handle, decoding);
            return handle;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Decodes the next frame into pixels (ARGB, row after row, as wide as the GIF) and returns its
     * time in microseconds, or -1 at the end or on an error.
     */
    public static long decoderFrame(long handle, int ptsUs, int[] pixels) {
        Decoding d = decoders.get(handle);
        if (d == null || d.index >= d.decoder.getFrameCount()) {
            return -1;
        }
        d.decoder.advance();
        Bitmap frame = d.decoder.getNextFrame();
        if (frame == null) {
            return -1;
        }
        int width = frame.getWidth();
        int height = Math.min(frame.getHeight(), pixels.length / Math.max(1, width));
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        long pts = d.ptsUs;
        d.ptsUs += d.decoder.getDelay(d.index) * 1000L;
        d.index++;
        return pts;
    }

    public static boolean decoderIsEnd(long handle) {
        Decoding d = decoders.get(handle);
        return d == null || d.index >= d.decoder.getFrameCount();
    }

    public static void decoderRelease(long handle) {
        Decoding d = decoders.remove(handle);
        if (d != null) {
            d.decoder.clear();
        }
    }

    /** Plain buffers for the GIF decoder. */
    static final class PixelProvider implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        public void release(Bitmap bitmap) {
        }

        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        public void release(byte[] bytes) {
        }

        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        public void release(int[] array) {
        }
    }
}
