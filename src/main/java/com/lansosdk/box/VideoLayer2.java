package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A video of the composition, drawn from a RenderSource through MediaLayer2: as the concat
 * (background) video (type 1) or as an overlay (type 7). Its cut range and speed set how long it
 * shows: (cut end - cut start) / speed.
 */
public final class VideoLayer2 extends LSOLayer {
    private final MediaLayer2 media;
    private final RenderSource source;
    private float speed = 1.0f;

    public VideoLayer2(RenderSource source, int type) {
        super(type);
        this.source = source;
        // The layer owns this MediaLayer2 and frees it in releaseResources().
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
        // A result of -1 means there is no new texture; the frame drawn before stays.
        int texture = media.renderAt(clipTimeUs);
        if (texture != -1) {
            prepareFrame(texture);
        }
        super.updateTransform();
    }

    private void updateDisplayDuration() {
        // For example, a 2s..8s cut at speed 2 shows for 3,000,000 us. speed is always above zero.
        displayDurationUs = (long) ((cutEndTimeUs - cutStartTimeUs) / speed);
        notifyLayerChanged();
    }

    @Override
    public void setCutDurationUs(long startTime, long endTime) {
        // Old bounds are kept so media is reset only when the base class really changed the range.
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
        // A speed that is not above zero goes to super but is ignored here.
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

    /**
     * One thumbnail for each second the clip shows, from the source's pictures (one a second) over
     * the cut range; black where no picture could be read. The listener hears them and the end on
     * the player's looper.
     */
    @Override
    public void getThumbnailAsync(OnBridaTixSDKThumbnailBitmapListener listener) {
        setThumbnailListener(listener);
        FrameCallback thumbnails = new FrameCallback() {
            private final List<Bitmap> frames = new ArrayList<>();
            private boolean ended;

            @Override
            public void onFrame(Bitmap bitmap, long timeUs) {
                frames.add(bitmap);
            }

            @Override
            public synchronized void onEnd() {
                // onEnd can come from the source and from the isFinished check below; it runs only
                // once.
                if (ended) {
                    return;
                }
                ended = true;
                // There is one thumbnail per started second, at least one. For example, 2.5s gives
                // 3.
                int count = Math.max(1, (int) Math.ceil(thumbnailDurationUs / 1000000.0));
                for (int i = 0; i < count; i++) {
                    // Points are evenly spaced over the cut range. For example, a 0..6s cut with
                    // count 3 gives 0, 2s and 4s.
                    long us = cutStartTimeUs + (cutEndTimeUs - cutStartTimeUs) * i / count;
                    // The picture index is proportional to time over the full duration, capped at
                    // the last picture. For example, 10 pictures over 10s at 4s gives index 4.
                    int index = (int) Math.min(frames.size() - 1, us * frames.size() / Math.max(1, getOriginalDurationUs()));
                    postThumbnail(frames.isEmpty() ? Bitmap.createBitmap(192, 192, Bitmap.Config.RGB_565)
                            : MediaUtils.createThumbnail(frames.get(index), 192, 192));
                }
                postFinished();
            }
        };
        // The listener is added before the check, so an end in between is still heard.
        source.addListener(thumbnails);
        // A source that ended before, with no picture, replays nothing and no end.
        if (source.isFinished()) {
            thumbnails.onEnd();
        }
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
