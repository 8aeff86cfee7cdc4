/*
 * Streams a 16-bit PCM file in 4096-byte chunks to a play thread, with pause, looping, seek and
 * volume. On each loop the play thread calls fillBuffer, which reads the chunk at readPosition
 * into pcmBuffer. processBuffer then hands that chunk, with the channel count and volume, to
 * BridaTixAudio.audio1 to produce outputBuffer. fillBuffer, processBuffer, setVolume and seekTo
 * all synchronize on this object, and running is set true only in the constructor.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class AudioPlayer3 {

    AudioPlayThread2 thread;

    AtomicBoolean running = new AtomicBoolean(false);

    int sampleRate = 44100;
    int channels = 2;
    /**
     * 2 channels × 2048 gives 4096 bytes, about 23 ms at 176,400 bytes per second.
     */
    private int bufferSize = channels * 2048;

    AtomicBoolean paused = new AtomicBoolean(true);

    private AtomicBoolean looping = new AtomicBoolean(false);

    private long durationUs = 0;

    private AtomicInteger readPosition = new AtomicInteger(0);

    private byte[] pcmBuffer = null;
    byte[] outputBuffer = null;

    private String filePath = null;

    private float volume = 1;

    public AudioPlayer3(String path, long duration) {
        durationUs = duration;

        sampleRate = 44100;
        channels = 2;
        bufferSize = channels * 2048;

        filePath = path;

        pcmBuffer = new byte[bufferSize];
        outputBuffer = new byte[bufferSize];

        running.set(true);
    }

    /** The PCM file is read chunk by chunk as it plays: ready once it exists. */
    public final boolean prepare() {
        return filePath != null && new java.io.File(filePath).isFile();
    }

    public final void release() {
        stop();
    }

    /** 开启一个新线程来播放*/
    public final void start() {
        // After stop, running stays false, so this call only clears paused and no new thread
        // starts.
        if (thread == null && running.get()) {
            thread = new AudioPlayThread2(this);
            thread.start();
        }
        paused.set(false);
    }

    public final boolean isPlaying() {
        return !paused.get();
    }

    public final void pause() {
        paused.set(true);
    }

    public final void stop() {
        // Clearing running ends the thread's loop whether it is paused or not, and join waits
        // until it has released the AudioTrack.
        if (thread != null && running.get()) {
            running.set(false);
            try {
                if (thread != null) {
                    thread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
    }

    final boolean fillBuffer() {
        boolean full = false;
        synchronized (this) {
            int pos = readPosition.get();
            // A position that is off a 4-byte frame boundary is rounded down, so 10 becomes 8.
            if ((pos % 4) != 0) {
                pos = (pos / 4) << 2;

                LSOLog.w("get slice frame is not multi 4. convert to 4 multi.");
            }
            int read = MediaUtils.readPcm(filePath, pcmBuffer, pos);
            // A short read means the end of the file: with looping, the chunk is read again from
            // offset 0 and the position moves past it; otherwise false makes the play thread
            // pause.
            if (read != pcmBuffer.length)
            {
                if (looping.get()) {
                    // 循环播放着;
                    readPosition.set(0);
                    MediaUtils.readPcm(filePath, pcmBuffer, readPosition.get());
                    readPosition.set(pcmBuffer.length);
                    processBuffer();
                    full = true;
                } else {
                    full = false;
                }
            } else { // full buffer
                readPosition.set(pos + read);
                processBuffer();
                full = true;
            }
        }
        return full;
    }

    private void processBuffer() {
        synchronized (this) {
            BridaTixAudio.audio1(channels, pcmBuffer, volume, outputBuffer);
        }
    }

    /**
     * @param v the new volume
     */
    public final void setVolume(float v) {
        synchronized (this) {
            volume = v;
        }
    }

    public final void seekTo(long timeUs) {
        synchronized (this) {
            // Bytes per second are (44100 × 2) << 1 = 176,400, so 1,500,000 µs maps to 264,600
            // before MediaUtils.alignPcmOffset.
            int pos = (int) ((sampleRate * channels << 1) * (timeUs / 1000000.0f));
            pos = MediaUtils.alignPcmOffset(pos);
            readPosition.set(pos);
        }
    }
}
