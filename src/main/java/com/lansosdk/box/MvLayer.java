/*
 * Layer that shows frames produced by a FrameProvider. prepareRender prepares the provider,
 * selects CROP_FILL_COMPOSITION and signals frameLock, and isRenderable waits up to 500 ms for
 * that signal. Each renderFrame reads the frame for the layer-relative time into one reusable byte
 * array and uploads it into a texture whose id is carried from frame to frame.
 */
package com.lansosdk.box;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MvLayer extends LSOVLogLayer {

    private final Object frameLock = new Object();

    private int textureId = -1;

    private FrameProvider mvSource;

    private volatile boolean frameReady = false;

    private AtomicBoolean visibleFlag = new AtomicBoolean(false);
    private AtomicBoolean activeFlag = new AtomicBoolean(false);

    private byte[] frameBytes;

    private float audioVolume2 = 1.0f;

    /**
     * public MvLayer(MV矢量源 ) 在构造时,需要传入生成好的MV源对象;
     */
    public MvLayer(FrameProvider frameProvider, long parentDu) {
        super(5);
        this.mvSource = frameProvider;
        // The layer duration comes from parentDu and the provider's duration, combined by
        // MediaUtils.clampDuration.
        super.setSource(frameProvider.getFilePath(), frameProvider.width, frameProvider.height,
                MediaUtils.clampDuration(parentDu, frameProvider.getDurationUs()));

        // Four bytes per pixel, so a 720x1280 source gets 3,686,400 bytes.
        frameBytes = new byte[(mvSource.width * mvSource.height) << 2];
    }

    @Override
    protected final int prepareRender() {
        super.prepareRender();

        mvSource.prepare();

        super.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
        
   

        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify();
        }
        return 0;
    }

    

    @Override
    protected final void onLayerVisible(boolean visible) {
        visibleFlag.set(visible);
    }

    /***
     * 判断当前图层是否可以渲染;<br>
     */
    @Override
    protected final boolean isRenderable() {
        synchronized (frameLock) {
            try {
                if (!frameReady) {
                    frameLock.wait(500);
                }
            } catch (Exception e) {
                LSOLog.e("mv layer  init timeout...");
            }
        }
        return frameReady;
    }

  
    @Override
    protected final void renderFrame() {
        // The base renderFrame runs before this frame's texture is stored with setFrameState,
        // unlike the bitmap and video layers, which set it first.
        super.renderFrame();

        // Time is measured from the layer's start in the composition. A layer starting at
        // 2,000,000 µs reads source time 500,000 at composition time 2,500,000.
        long layerOffset = currentTimeUs - getStartTimeOfComp();

        mvSource.readFrame(layerOffset, frameBytes);

        // The current id is passed back in on each upload, starting from -1 on the first frame.
        textureId = GlUtils2.loadRawTexture(ByteBuffer.wrap(frameBytes), sourceWidth,
                sourceHeight, textureId);

        super.setFrameState(textureId);

    }
    
    @Override
    protected final void onShow() {
        super.onShow();
    }

    @Override
    protected final void onHide() {
        activeFlag.set(true);
    }

    @Override
    public final float getAudioVolume() {
        return audioVolume2;
    }
    
    

    @Override
    protected final void onAttached() {
        activeFlag.set(false);
    }

    @Override
    protected final void release() {
        super.release();

        frameBytes =null;
        GlUtils2.deleteTexture(textureId);
        textureId = -1;
        // The source closes its decoders; a later readFrame opens them again.
        mvSource.release();
        super.onShow();
    }

    
 
    @Override
    public final void setAudioVolume(float newAudioVolume) {
        this.audioVolume2 = newAudioVolume;
    }

   
}
