/*
 * Shows frames from a FrameProvider as a layer texture. prepare readies the provider, sets
 * crop-fill scaling and wakes any thread waiting on lock. Each renderFrame then wraps the layer
 * time into the loop length, reads that frame's bytes into frameBuffer and uploads them as a
 * texture.
 */
package com.lansosdk.box;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/***
 * Layer that uploads the raw frames of a FrameProvider as a texture, looping over its duration.
 */
public final class FrameBufferLayer extends BaseLayer{

    private final Object lock = new Object();
    private int textureId = -1;
    private volatile boolean ready = false;
    private AtomicBoolean disposed = new AtomicBoolean(false);
    private AtomicBoolean paused = new AtomicBoolean(false);

    private float opacity = 1.0f;

    private byte[] frameBuffer = null;
    private FrameProvider frameSource;

    public FrameBufferLayer(FrameProvider fp) {
        super(5);
        frameSource = fp;
        setSource(fp.getFilePath(), fp.width, fp.height, fp.getDurationUs());
        
        // Four bytes per pixel, so a 640×480 provider needs 1,228,800 bytes.
        frameBuffer = new byte[frameSource.width * frameSource.height * 4];
    }

    @Override
    protected final int prepare() {
        super.prepare();

        frameSource.prepare();

        applyScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
        
       updateLayout();

        synchronized (lock) {
            ready = true;
            lock.notify();
        }

        return 0;
    }

    @Override
    protected final void dispose() {
        disposed.set(true);
    }
    
    @Override
    protected final void pause() {
        paused.set(true);
    }
    
    @Override
    protected final void resume() {
        paused.set(false);
    }



    @Override
    protected final void renderFrame() {
        super.renderFrame();

        long t = currentTimeUs - getStartTimeUs();
        // 每次读取都对这个时间进行取余.这样实现了循环播放.
        if (t > loopDurationUs) {
            while (t > loopDurationUs) {
                t = t - loopDurationUs;
            }
        }

        // cleanup nulls the buffer, so a render after cleanup allocates it again.
        if (frameBuffer == null) {
            frameBuffer = new byte[frameSource.width * frameSource.height * 4];
        }
        frameSource.readFrame(t, frameBuffer);
        // The current textureId is passed in and the returned id is kept for the next upload and
        // for setTextureId.
        textureId = GlUtils2.loadRawTexture(ByteBuffer.wrap(frameBuffer), layerWidth, layerHeight, textureId);

        setTextureId(textureId);
    }

  
    @Override
    protected final void cleanup() {
        super.cleanup();
        
        frameBuffer = null;
        // The texture is deleted and the id reset to -1, so a later render starts with no texture.
        GlUtils2.deleteTexture(textureId);
        textureId = -1;
        super.reset();
    }
    
    @Override
    protected final void reset() {
        super.reset();
    }

}
