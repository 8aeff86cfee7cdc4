/*
 * Uploads FrameProvider frames into one GL texture per layer. initialize prepares the provider,
 * then sets ready under readyLock and wakes shouldRender, which waits up to 500 ms for it. Each
 * prepareFrame reads the frame at the wrapped elapsed time into an RGBA buffer and uploads it.
 * Release clears the start time, and going inactive deletes the texture.
 */
package com.lansosdk.box;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Layer that draws frames of a FrameProvider, looping by default, using a wall-clock timeline.
 */
public final class MvAssetCamLayer extends LSOCamLayer {
    private final Object readyLock = new Object();
    private int texture;
    /**
     * Volatile, so the read outside the lock at the end of shouldRender sees the value set in
     * initialize.
     */
    private volatile boolean ready;
    /**
     * -1 means no start time yet; the next prepareFrame stores the current time here.
     */
    private long lastTimeUs;
    private AtomicBoolean playing;
    private AtomicBoolean paused;
    private float audioVolume;
    private FrameProvider asset;
    private AudioPlayer3 decoder;
    private byte[] frameBuffer2;
    public String path;

    public MvAssetCamLayer(FrameProvider mvAsset) {
        super(5);
        this.texture = -1;
        this.ready = false;
        this.lastTimeUs = -1L;
        this.playing = new AtomicBoolean(false);
        this.paused = new AtomicBoolean(false);
        this.audioVolume = 1F;
        this.asset = mvAsset;
        this.path = this.asset.filePath;
        this.setOriginalInfo(this.asset.filePath, this.asset.width, this.asset.height, this.asset.getDurationUs());
        // Four bytes per pixel; for example, a 1280x720 asset gives 3,686,400 bytes.
        this.frameBuffer2 = new byte[this.asset.width * this.asset.height << 2];
        decoder = null;
        this.setLooping(true);
    }

    @Override
    protected final int initialize() {
        super.initialize();
        this.asset.prepare();
        // Assets left with no scale type fall back to cropping to fill the composition.
        if (this.scaleType == LSOScaleType.NONE) {
            this.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
        }
        // Sets ready under readyLock and wakes a thread waiting in shouldRender.
        synchronized(this.readyLock) {
            this.ready = true;
            this.readyLock.notify();
            return 0;
        }
    }

    @Override
    protected final boolean shouldRender() {
        // Waits up to 500 ms for initialize to set ready if it is not set yet; the result is
        // false on timeout.
        synchronized(this.readyLock) {
            try {
                // Only one wait is made, so an early wakeup also returns ready as it stands.
                if(!this.ready) {
                    this.readyLock.wait(500);
                }
            }
            catch(Exception e) {
                LSOLog.e("mv layer  init timeout...");
            }
        }
        return this.ready;
    }

    @Override
    protected final void prepareFrame() {
        super.prepareFrame();
        long lastTime = this.lastTimeUs;
        long nowUs = MediaUtils.nowMillis() * 1000L;
        long elapsedUs;
        // The first frame fixes the start time, so it reads time 0.
        if(lastTime == -1L) {
            this.lastTimeUs = nowUs;
            elapsedUs = 0L;
        }
        else {
            elapsedUs = nowUs - this.lastTimeUs;
        }

        // wrap the elapsed time into the clip duration for looping
        if(elapsedUs > this.originalDurationUs) {
            // Subtracts whole durations, e.g. 25,000,000 us elapsed with a 10,000,000 us clip
            // leaves 5,000,000 us. An elapsed time exactly equal to the duration is kept as is.
            while(elapsedUs > this.originalDurationUs) {
                elapsedUs -= this.originalDurationUs;
            }
        }

        if(!this.playing.get()) {
            this.paused.get();
        }

        this.asset.readFrame(elapsedUs, this.frameBuffer2);
        // The current id is passed in, and the returned id is stored and set as the layer's
        // texture.
        this.texture = GlUtils2.loadRawTexture(ByteBuffer.wrap(this.frameBuffer2), this.originalWidth, this.originalHeight, this.texture);
        this.setTextureId(this.texture);
    }

    @Override
    public final float getAudioVolume() {
        return this.audioVolume;
    }

    @Override
    protected final void onLayerInactive() {
        super.onLayerInactive();
        GlUtils2.deleteTexture(this.texture);
        this.texture = -1;
    }

    @Override
    protected final void onRelease() {
        this.paused.set(true);
        // Clearing the start time makes the next prepareFrame restart the clip from time 0.
        this.lastTimeUs = -1;
    }

    @Override
    protected final void onReset() {
        this.paused.set(false);
    }

    @Override
    protected final void releaseResources() {
        super.releaseResources();
        // Deletes the texture before the provider is released and nulled.
        this.onLayerInactive();
        if(this.asset != null) {
            this.asset.release();
            this.asset = null;
        }
    }

    @Override
    public final void setAudioVolume(float volume) {
        this.audioVolume = volume;
    }
}
