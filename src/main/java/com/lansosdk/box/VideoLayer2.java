package com.lansosdk.box;

/**
 * A video of the composition, drawn from a RenderSource through MediaLayer2: as the concat
 * (background) video (type 1) or as an overlay (type 7). Its cut range and speed set how long it
 * shows: (cut end - cut start) / speed.
 */
public final class VideoLayer2 extends LSOLayer {
    private final MediaLayer2 media;
    private float speed = 1.0f;

    public VideoLayer2(RenderSource source, int type) {
        super(type);
        media = new MediaLayer2(source);
        setAssetInfo(source.getFilePath(), source.getDisplayWidth(), source.getDisplayHeight(), source.getDurationUs());
    }

    @Override
    protected int startRender() {
        super.startRender();
        media.prepare();
        return 0;
    }

    @Override
    protected void updateTransform() {
        // The clip plays from the layer's own start in the composition.
        long clipTimeUs = Math.max(0, currentTimeUs - getStartTimeOfComp());
        int texture = media.renderAt(clipTimeUs);
        if (texture != -1) {
            prepareFrame(texture);
        }
        super.updateTransform();
    }

    private void updateDisplayDuration() {
        displayDurationUs = (long) ((cutEndTimeUs - cutStartTimeUs) / speed);
        notifyLayerChanged();
    }

    @Override
    public void setCutDurationUs(long startTime, long endTime) {
        long oldStart = cutStartTimeUs;
        long oldEnd = cutEndTimeUs;
        super.setCutDurationUs(startTime, endTime);
        if (oldStart != cutStartTimeUs || oldEnd != cutEndTimeUs) {
            media.setRange(cutStartTimeUs, cutEndTimeUs);
            updateDisplayDuration();
        }
    }

    @Override
    public void setVideoSpeed(float value) {
        super.setVideoSpeed(value);
        if (value > 0) {
            speed = value;
            media.setSpeed(value);
            updateDisplayDuration();
        }
    }

    @Override
    public float getVideoSpeed() {
        return speed;
    }

    /**
     * Reverses on its own thread, since the audio's reversed PCM is made from the whole decoded
     * track; the listener hears 100% and the end on the player's looper.
     */
    @Override
    public void setVideoReverseAsync(final boolean replay, OnVideoReverseListener l) {
        super.setVideoReverseAsync(replay, l);
        setReverseListener(l);
        new Thread(new Runnable() {
            @Override
            public void run() {
                media.setReverse(replay);
                postProgress(100);
                postCompleted(true);
            }
        }).start();
    }

    @Override
    public boolean isVideoReverse() {
        return media.reverse.get();
    }

    @Override
    public void setAudioVolume(float value) {
        media.setVolume(value);
    }

    @Override
    public float getAudioVolume() {
        return media.getVolume();
    }

    /** Its sound, for the export's audio mix (reversed when the clip plays reversed). */
    @Override
    protected String getExtraPath() {
        return media.getAudioPath();
    }

    /** The player pauses: the clip's sound stops, and frames are looked up as for a seek. */
    @Override
    protected void onFrameStart() {
        media.pauseAudio();
    }

    @Override
    protected void onFrameEnd() {
        media.resumeAudio();
    }

    @Override
    protected void onDisplayEnd() {
        media.pauseAudio();
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        media.release();
    }
}
