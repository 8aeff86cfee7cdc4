package com.lansosdk.box;

/**
 * Stand-in for the video engine's native library (its PCM volume and mixing routines), which can't
 * be had here: the same work on 16-bit little-endian samples, clipped to the sample range.
 */
public final class BridaTixAudio {

    private BridaTixAudio() {
    }

    /** Scales the samples of input by volume into output. */
    public static void audio1(int channels, byte[] input, float volume, byte[] output) {
        int length = Math.min(input.length, output.length) & ~1;
        for (int i = 0; i < length; i += 2) {
            put(output, i, sample(input, i) * volume);
        }
    }

    /** Mixes source, scaled by volume, with mix into output. */
    public static void sampleLS3(byte[] source, byte[] mix, float volume, byte[] output) {
        int length = Math.min(Math.min(source.length, mix.length), output.length) & ~1;
        for (int i = 0; i < length; i += 2) {
            put(output, i, sample(source, i) * volume + sample(mix, i));
        }
    }

    private static int sample(byte[] data, int i) {
        return (short) ((data[i] & 0xFF) | (data[i + 1] << 8));
    }

    private static void put(byte[] data, int i, float value) {
        int v = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        data[i] = (byte) v;
        data[i + 1] = (byte) (v >> 8);
    }
}
