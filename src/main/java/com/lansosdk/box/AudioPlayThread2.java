/*
 * Plays an AudioPlayer3's PCM through an Android AudioTrack on its own thread, writing one
 * outputBuffer per loop from fillBuffer for as long as the player's running flag holds. When
 * fillBuffer reports no data, the thread sets paused and idles in 5 ms sleeps until the flag is
 * cleared. Once running drops or a write throws, it stops and releases the track and clears
 * player.thread.
 */
package com.lansosdk.box;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

final class AudioPlayThread2 extends Thread {

    private AudioPlayer3 player;
    private AudioTrack audioTrack;

    @SuppressWarnings("deprecation")
    public AudioPlayThread2(AudioPlayer3 p) {
        super();

        player = p;

        // Only a channel count of 2 selects stereo; any other value plays as mono.
        int audioFormatOut = AudioFormat.CHANNEL_OUT_MONO;
        if (player.channels == 2) {
            audioFormatOut = AudioFormat.CHANNEL_OUT_STEREO;
        }

        int minSize = AudioTrack.getMinBufferSize(player.sampleRate, audioFormatOut,
                AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, player.sampleRate,
                audioFormatOut, AudioFormat.ENCODING_PCM_16BIT,
                minSize * 1, AudioTrack.MODE_STREAM);

    }

    @Override
    public final void run() {
        audioTrack.play();
        // Cleared at start so the loop begins filling at once, even though the player is created
        // paused.
        player.paused.set(false);
        while (player.running.get()) {
            if (!player.paused.get()) {
                try {
                    boolean result = player.fillBuffer();
                    if (result) {
                        audioTrack.write(player.outputBuffer, 0, player.outputBuffer.length);
                    } else {
                        player.paused.set(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            } else {
                MediaUtils.sleepMs(5);
            }
        }
        player.paused.set(false);

        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        player.thread = null;
    }
}
