/*
 * Plays a time range of an asset, returning one texture per requested time and keeping an audio
 * player roughly in step. prepare extracts the range's audio on a second thread while
 * frameExtractor.compress runs, waits up to 5 s, then builds an AudioPlayer3 from audioPath.
 * renderFrame starts the audio when the requested time moves and pauses it when the time repeats.
 * It then converts the frame that frameExtractor places in frameBuffer through a FrameConverter
 * created on first use.
 */
package com.lansosdk.box;

public final class MediaClip {
    private Object lock = new Object();

    AudioSource2 asset;
    long startUs;
    long endUs;

    String audioPath; // pcm文件的绝对路径.
    Thread extractThread;

    private volatile boolean closed = false;
    private boolean audioMuted;

    private VideoSliceCompressor frameExtractor;
    private FrameConverter renderer = null;
    private byte[] frameBuffer = null;
    private int outputTexture = -1;
    private AudioPlayer3 audioPlayer;
    private long lastTimeUs = -1;
    private boolean syncDisabled = false;
    private int rotation;

    public MediaClip(AudioSource2 asset, long start, long end) {
        this.asset = asset;
        startUs = start;
        endUs = end;
        frameExtractor = new VideoSliceCompressor(this.asset, start, end);
    }

    public final String getAudioPath() {
        return audioPath;
    }

    public final void release() {

        if (frameExtractor != null) {
            frameExtractor.release();
            frameExtractor = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
        if (audioPath != null) {
            TaskExecutor.getInstance().postLog(audioPath);
            audioPath = null;
        }
    }

    public final void prepare(final EglCore core, float volume) {
        try {

            extractThread = new Thread(new AudioPathLoader(this));
            extractThread.start();

            frameExtractor.compress(core);

            // The join is bounded at 5000 ms; if extraction takes longer, audioPath may still be
            // null when the player below is built.
            if (extractThread != null) {
                try {

                    extractThread.join(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                extractThread = null;
            }

            audioPlayer = new AudioPlayer3(audioPath, endUs - startUs);
            audioPlayer.setVolume(volume);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   public final int renderFrame(long timeUs) {
        if (!syncDisabled) {
            // With times 0, 33,000 and 33,000 µs: the first call only records the time, the second
            // seeks and starts audio at 33,000, and the third pauses it.
            if (lastTimeUs >= 0 && timeUs != lastTimeUs) {
                // audioPlayer stays null if prepare failed, so it is checked before use.
                if (audioPlayer != null && !audioPlayer.isPlaying() && !audioMuted) {
                    audioPlayer.seekTo(timeUs);
                    audioPlayer.start();
                }
            }
            if (timeUs == lastTimeUs && lastTimeUs >= 0) {
                if (audioPlayer != null)
                    audioPlayer.pause();
            }
        }
        lastTimeUs = timeUs;

        if (renderer == null) {
            int w = frameExtractor.getWidth();
            int h = frameExtractor.getHeight();
            renderer = new FrameConverter(w, h, w, h);
            // At 1.5 bytes per pixel, a 1280×720 frame needs 1,382,400 bytes.
            frameBuffer = MediaUtils.allocateBytes(w * h * 3 / 2);
            MediaUtils.initYuvBuffer(frameBuffer, w, h);

            rotation = frameExtractor.getRotation();
        }
        frameExtractor.isFrameNear(frameBuffer, timeUs);
        // The value passed is 360 minus the source rotation, so a rotation of 90 is passed as 270.
        renderer.setFrame(frameBuffer, 360-rotation,true);
        renderer.draw();
        outputTexture = renderer.getTextureId();
        return outputTexture;
    }

  public final void setFrameListener(FrameListener listener) {
        if (frameExtractor != null)
            frameExtractor.pushFrame(listener);
    }

    /**
     * Disabling sync pauses the audio at once and stops renderFrame from starting or pausing it.
     */
    public final void setSyncDisabled(boolean disable) {
        syncDisabled = disable;
        if (audioPlayer != null)
            audioPlayer.pause();
    }

    public final void setVolume(float volume) {
        if (audioPlayer != null)
            audioPlayer.setVolume(volume);
    }

    public final void pauseAudio() {
        if (audioPlayer != null)
            audioPlayer.pause();
    }

    /**
     * Unmuting does not resume playback; the next renderFrame with a new time starts it again.
     */
    public final void setAudioMuted(boolean mute) {
        audioMuted = mute;
        if (audioPlayer != null && audioMuted)
            audioPlayer.pause();
    }
}
