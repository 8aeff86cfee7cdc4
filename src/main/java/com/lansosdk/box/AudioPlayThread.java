/*
 * Thread that drives a streaming 16-bit PCM AudioTrack for an AudioPlayer2. While running is set
 * it asks fillSlice for the next volume-mixed slice and writes outputBuffer to the track. When
 * fillSlice returns false it sets paused, and the loop then idles in 5 ms sleeps until play()
 * clears paused again. On exit it stops and releases the track and clears the player's playThread,
 * so a later play() builds a new thread.
 */
package com.lansosdk.box;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * play thread. monitor the paused
 */
final class AudioPlayThread extends Thread {
    private AudioPlayer2 player;

    private AudioTrack audioTrack;

    public AudioPlayThread(AudioPlayer2 player) {
        this.player = player;
        int channelConfig;
        // Two channels map to stereo; any other count is played as mono.
        if(player.channelCount==2){
            channelConfig=AudioFormat.CHANNEL_OUT_STEREO;
        }else{
            channelConfig=AudioFormat.CHANNEL_OUT_MONO;
        }
        // The track buffer is the platform minimum for this rate and layout.
        int bufferSize = AudioTrack.getMinBufferSize(player.sampleRate ,channelConfig,AudioFormat.ENCODING_PCM_16BIT);

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
               player. sampleRate,
               channelConfig,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM);
    }

    public final void run() {
        audioTrack.play();
        player.paused.set(false);
        while (player.running.get()) {
            synchronized (this) {
                if (player.paused.get()) {
                    MediaUtils.sleepMs(5);
                    continue;
                }
            }
            try {
                if (player.fillSlice())
                {
                     // write blocks in streaming mode until the track accepts the slice, which
                     // paces this loop to the playback rate.
                     audioTrack.write(player.outputBuffer, 0, player.outputBuffer.length);
                } else
                {
                    player.paused.set(true);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                // Any exception ends the loop; the track is still stopped and released below.
                break;
            }
        }
        player.paused.set(false);
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        player.playThread = null;
    }
}
