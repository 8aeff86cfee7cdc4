package com.lansosdk.box;

/** Layer that draws the frames of a video asset. */
public final class VideoLayer5 extends BaseLayer {

    private Object lock = new Object();
    private volatile boolean ready = false;
    private boolean disposed = false;
    private boolean paused = false;

    private long lastFrameTime = -1;
    private boolean seekPending = false;
    private int lastResult = -1;

    private AudioSource2 asset;
    private FrameRenderer frameReader;
    private AudioReader audioReader;

    /**
     * Type 7 is passed to the base layer, and the frame size and duration come from the asset.
     */
    public VideoLayer5(AudioSource2 asset1) {
        super(7);

        int cw =  asset1.getWidth();
        int ch =  asset1.getHeight();

        this.asset = asset1;

        frameReader = new FrameRenderer(MediaUtils.context, asset1, 1.0f);
        setSource(asset1.filePath, cw, ch, asset1.getDurationUs());

        durationUs = asset1.getDurationUs();
    }

    @Override
    protected final int prepare() {
        super.prepare();

        applyScaleType(LSOScaleType.VIDEO_SCALE_TYPE);

        frameReader.init();

        // Sets ready and notifies under the lock, so a thread waiting on lock sees it after
        // frameReader.init.
        synchronized (lock) {
            ready = true;
            lock.notify();
        }

        return 0;
    }

    @Override
    protected final void dispose() {
        disposed = true;

        if (frameReader != null) {
            frameReader.release();
            frameReader = null;
        }
    }

    @Override
    protected final void pause() {
        paused = true;
    }

    @Override
    protected final void resume() {
        paused = false;
    }

    @Override
    protected final void renderFrame() {
        // Once disposed, frameReader is null and an AudioReader over the whole asset supplies the
        // result for the current time instead.
        if (disposed) {
            if (audioReader == null)
                audioReader = new AudioReader(asset, 0, Long.MAX_VALUE,false);

            lastResult = audioReader.readFrame(currentTimeUs);
        } else {
            if (frameReader != null) {
                lastResult = frameReader.renderFrame(currentTimeUs);
            }
        }
        lastFrameTime = currentTimeUs;
        setTextureId(lastResult);
        super.renderFrame();
    }

    @Override
    protected final void cleanup() {
        super.cleanup();
        if (frameReader != null) {
            frameReader.release();
            frameReader = null;
        }
        if (audioReader != null) {
            audioReader.release();
            audioReader = null;
        }
    }
}
