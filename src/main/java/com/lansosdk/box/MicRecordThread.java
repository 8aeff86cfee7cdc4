/*
 * Thread that captures microphone PCM into the recorder's WAV output. It raises its own priority
 * and creates an AudioRecord at 44100 Hz. If initialization fails, it releases the record, clears
 * the field and returns without opening any output. Otherwise it starts recording, opens the
 * output file, and reads, converts and writes samples while recording stays true. Afterwards it
 * stops and releases the AudioRecord and closes the output.
 */
package com.lansosdk.box;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

final class MicRecordThread extends Thread {
    private LSOAudioRecorder recorder;

    MicRecordThread(LSOAudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        // -19 is the platform's urgent-audio thread priority, the most favoured level for audio
        // threads.
        android.os.Process.setThreadPriority(-19);
        // Minimum buffer for 44100 Hz with the channel and format values passed, then aligned by
        // MediaUtils.
        int bufferSize = MediaUtils.alignBufferSize(AudioRecord.getMinBufferSize(44100, 16, 2));
        this.recorder.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, 2, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if(this.recorder.audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            LSOLog.e("MicRecorder AudioRecord init failed");
            this.recorder.audioRecord.release();
            this.recorder.audioRecord = null;
            return;
        }
        // Polls every 10 ms until the state is no longer 0 (uninitialized). An interrupt is
        // printed and polling continues.
        while(true) {
            if(this.recorder.audioRecord.getState() != 0) {
                break;
            }

            try {
                Thread.sleep(10L);
            }
            catch(InterruptedException e) {
                e.printStackTrace();
                continue;
            }
        }

        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        this.recorder.audioRecord.startRecording();
        LSOAudioRecorder.openOutputFile(this.recorder, new File(this.recorder.wavPath));
        while(this.recorder.recording.get()) {
            ((Buffer) buffer).position(0).limit(0);
            // Reads at most 2048 bytes into the backing array. Counts from 0 up to bufferSize
            // minus 1 are processed, and anything else is logged.
            int read = this.recorder.audioRecord.read(buffer.array(), 0, 2048);
            ++this.recorder.firstSampleTime;
            this.recorder.lastSampleTime = System.nanoTime();
            if(read >= 0 && read < bufferSize) {

                ((Buffer) buffer).limit(read);
                System.currentTimeMillis();
                // The output array is twice the number of bytes read, e.g. 2048 bytes read give
                // 4096 bytes, and processSamples fills it.
                byte[] samples = new byte[read << 1];
                LSOAudioRecorder.processSamples(samples, buffer.array(), read);
                LSOAudioRecorder.writeOutput(this.recorder, samples);
            }
            else {
                LSOLog.e("MicRecorder read data result lenth error :length is:" + String.valueOf(read));
            }
        }

        if(this.recorder.audioRecord != null) {
            try {
                this.recorder.audioRecord.stop();
                this.recorder.audioRecord.release();
                this.recorder.audioRecord = null;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        LSOAudioRecorder.closeOutput(this.recorder);
    }
}
