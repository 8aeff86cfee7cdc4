package com.lansosdk.box;

/**
 * Takes the PCM samples of an audio layer.
 */
public interface IAudioLayerInput {
    /**
     * samples holds raw PCM bytes; timeUs is their time in microseconds.
     */
    void samplesInput(byte[] samples, long timeUs);
}
