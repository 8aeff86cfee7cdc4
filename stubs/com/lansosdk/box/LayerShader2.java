package com.lansosdk.box;

import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the video engine's native library (its audio decoder on a handle, and its picture
 * size reader), which can't be had here. The decoder handle decodes with Android's MediaExtractor and
 * MediaCodec as it is read (16-bit PCM at the file's rate, at most two channels); the picture size is
 * read with Android's BitmapFactory.
 */
public final class LayerShader2 {

    private LayerShader2() {
    }

    private static final long TIMEOUT_US = 10000;
    private static final int MAX_IDLE_TRIES = 100;
    private static final Map<Long, Decoding> decoders = new ConcurrentHashMap<>();

    /** A file's first audio track, decoded as it is read (16-bit PCM, at most two channels). */
    private static final class Decoding {
        MediaExtractor extractor;
        MediaCodec decoder;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int sampleRate;
        int channels;
        int sourceChannels;
        long durationUs;
        byte[] pending = new byte[0];
        int pendingLength;
        boolean inputDone;
        boolean outputDone;

        boolean end() {
            return outputDone && pendingLength == 0;
        }

        /** Feeds one input sample and takes one output buffer, if there is one. */
        boolean step() {
            if (!inputDone) {
                inputDone = AudioTrackExtractor.queueNextSample(extractor, decoder, Long.MAX_VALUE);
            }
            int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                sourceChannels = decoder.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                return true;
            }
            if (index < 0) {
                return false;
            }
            ByteBuffer data = decoder.getOutputBuffer(index);
            data.position(info.offset);
            int frames = info.size / (2 * sourceChannels);
            ensure(frames * 2 * channels);
            for (int f = 0; f < frames; f++) {
                for (int c = 0; c < sourceChannels; c++) {
                    byte lo = data.get();
                    byte hi = data.get();
                    if (c < channels) {
                        pending[pendingLength++] = lo;
                        pending[pendingLength++] = hi;
                    }
                }
            }
            decoder.releaseOutputBuffer(index, false);
            outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            return true;
        }

        void ensure(int more) {
            if (pendingLength + more > pending.length) {
                pending = Arrays.copyOf(pending, Math.max(pending.length * 2, pendingLength + more));
            }
        }
    }

    /** Opens a decoder handle on the file's first audio track (Android's MediaCodec); 0 if there is none. */
    public static long foxA1(String path) {
        Decoding d = new Decoding();
        try {
            d.extractor = new MediaExtractor();
            d.extractor.setDataSource(path);
            int track = AudioTrackExtractor.selectAudioTrack(d.extractor);
            if (track < 0) {
                d.extractor.release();
                return 0;
            }
            MediaFormat format = d.extractor.getTrackFormat(track);
            d.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            d.sourceChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            d.channels = Math.min(2, d.sourceChannels);
            d.durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            d.decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            d.decoder.configure(format, null, null, 0);
            d.decoder.start();
        } catch (Exception e) {
            close(d);
            return 0;
        }
        long handle = LayerShader.newHandle();
        decoders.put(handle, d);
        return handle;
    }

    /** Decodes into the buffer until it is full or the stream ends: the number of bytes, 0 at the end. */
    public static int foxA2(long handle, long ptsUs, byte[] buffer) {
        Decoding d = decoders.get(handle);
        if (d == null) {
            return 0;
        }
        try {
            int idle = 0;
            while (d.pendingLength < buffer.length && !d.outputDone && idle < MAX_IDLE_TRIES) {
                idle = d.step() ? 0 : idle + 1;
            }
        } catch (Exception e) {
            d.outputDone = true;
        }
        if (idle(d)) {
            d.outputDone = true;
        }
        int n = Math.min(buffer.length, d.pendingLength);
        System.arraycopy(d.pending, 0, buffer, 0, n);
        System.arraycopy(d.pending, n, d.pending, 0, d.pendingLength - n);
        d.pendingLength -= n;
        return n;
    }

    /** A decoder that gives no more output after its input ended counts as finished. */
    private static boolean idle(Decoding d) {
        return d.inputDone && d.pendingLength == 0;
    }

    public static void foxA3(long handle) {
        Decoding d = decoders.remove(handle);
        if (d != null) {
            close(d);
        }
    }

    private static void close(Decoding d) {
        if (d.decoder != null) {
            try {
                d.decoder.stop();
            } catch (Exception ignored) {
            }
            d.decoder.release();
        }
        if (d.extractor != null) {
            d.extractor.release();
        }
    }

    /** End of stream. */
    public static boolean foxA4(long handle) {
        Decoding d = decoders.get(handle);
        return d == null || d.end();
    }

    /** Channels (at most two). */
    public static int foxA5(long handle) {
        Decoding d = decoders.get(handle);
        return d == null ? 2 : d.channels;
    }

    /** Sample rate. */
    public static int foxA6(long handle) {
        Decoding d = decoders.get(handle);
        return d == null ? 44100 : d.sampleRate;
    }

    /** Bytes per read slice: 1024 samples of each channel. */
    public static int foxA7(long handle) {
        return 1024 * 2 * foxA5(handle);
    }

    /** Duration in seconds, with its fraction (the caller turns it into microseconds). */
    public static float foxA8(long handle) {
        Decoding d = decoders.get(handle);
        return d == null ? 0 : d.durationUs / 1000000f;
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
