/*
 * Runnable that checks the microphone can record: it opens an AudioRecord at 44100 Hz, mono,
 * 16-bit PCM, reads one buffer and closes it. Any failure is reported through
 * LanSoEditorBox.onAudioRecordInitError.
 */
package com.lansosdk.box;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 该类用于检测Audio是否完好
 */
final class AudioProbe implements Runnable {

    @Override
    public final void run() {

        // The read buffer keeps this 100-byte size; bufferSize is reassigned below only for the
        // AudioRecord constructor.
        int bufferSize = 100;
        byte buffer[] = new byte[bufferSize];
        try {
            bufferSize = AudioRecord.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);

            if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                try {
                    audioRecord.release();
                } catch (Exception e1) {
                }
                LanSoEditorBox.onAudioRecordInitError();
                return;
            }

            audioRecord.startRecording();

            int numberRead = audioRecord.read(buffer, 0, buffer.length);
            // Zero or a negative error code counts as a failure, but the recorder is still stopped
            // and released below.
            if (numberRead <= 0) {
                LanSoEditorBox.onAudioRecordInitError();
            }

            audioRecord.stop();
            audioRecord.release();

        } catch (Exception e) {
            e.printStackTrace();
            LanSoEditorBox.onAudioRecordInitError();
        }

    }
}
