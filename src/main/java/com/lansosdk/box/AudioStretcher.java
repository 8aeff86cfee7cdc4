/*
 * Wraps a native time-stretch handle created in the constructor. process passes PCM bytes and a
 * factor to that handle. release or finalization frees the handle once and zeroes it, so later
 * calls do nothing and process returns 0.
 */
package com.lansosdk.box;

/**
 * 音频变速处理, 通过native句柄完成.
 */
public final class AudioStretcher {

    private long nativeHandle;
    private int sampleRate;

    public AudioStretcher() {

        nativeHandle = 0;
        sampleRate = 0;

        nativeHandle = LayerShader.st1();
        sampleRate = 44100;
    }

    public final int process(byte[] array, int length, float soundTouch2) {
        if (nativeHandle != 0L) {
            // Both the factor and its reciprocal are passed, so 2.0 also sends 0.5; the sample
            // rate is the fixed 44100 set in the constructor.
            return LayerShader.st2(nativeHandle, array, soundTouch2, 1.0f / soundTouch2, length, 2, 2, sampleRate);
        }
        return 0;
    }

    public final void release() {
        if (nativeHandle != 0L) {
            LayerShader.st3(nativeHandle);
            nativeHandle = 0L;
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        if (nativeHandle != 0L) {
            LayerShader.st3(nativeHandle);
            nativeHandle = 0L;
        }
    }
}
