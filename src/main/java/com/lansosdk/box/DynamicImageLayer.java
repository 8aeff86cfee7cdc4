/*
 * Draws a bitmap taken from a VideoBody and places it on the composition using keyframe data
 * looked up for the current time. prepareRender sets frameReady and wakes isRenderable, which
 * waits up to one second for it. isActiveAtTime fills keyframe, and renderFrame does nothing while
 * keyframe is null, so the lookup has to happen before each draw. The bitmap texture and its
 * ScaleRenderer are rebuilt whenever the source reports a new frame.
 */
package com.lansosdk.box;

import com.lansosdk.VLog.VideoBody;
import com.lansosdk.aex.model.layer.AeFrameData;

public final class DynamicImageLayer extends LSOVLogLayer {


    private VideoBody source;

    /**
     * Guards the frameReady handshake between prepareRender and isRenderable; waits and notifies
     * both use this monitor.
     */
    private final Object frameLock = new Object();
    private int textureId = -1;
    private volatile boolean frameReady = false;
    private ScaleRenderer scaler = null;
    private int bitmapTexture = -1;
    /**
     * Bitmap width and height after MediaUtils.alignSize; they are the scaler's input size and the
     * base that keyframe scale multiplies.
     */
    private int sourceWidth4;
    private int sourceHeight4;
    private int width;
    private int height;
    private AeFrameData keyframe;
    private boolean rendered;


    public DynamicImageLayer(VideoBody s) {
        super(2);

        this.source = s;
        this.width = (int) s.compWidth;
        this.height = (int)s.compHeight;
        super.setSource(null, width, height, s.durationUs);
    }

    @Override
    protected final int prepareRender() {
        super.prepareRender();
        
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify();
        }
        return 0;
    }

    @Override
    protected final void onLayerVisible(boolean visible) {
        if (source != null) { source.setDisplayEnabled(visible); }
    }

    @Override
    protected final boolean isRenderable() {
        synchronized (frameLock) {
            try {
                if (!frameReady) {
                    // Waits at most 1000 ms. A timeout or an exception falls through, so the
                    // method returns false if prepareRender has not run yet.
                    frameLock.wait(1000);
                }
            } catch (Exception ex) {}
        }
        return frameReady;
    }

    @Override
    protected final void renderFrame() {
        if (keyframe == null) { return; }
        rendered = true;
        
        // Rebuilds on the first draw (no texture yet) or when the source flags a new bitmap. The
        // flag is cleared first, so the next flag belongs to a later frame.
        if (bitmapTexture == -1 || source.isFrameReady()) {

            source.clearFrameReady();

            if (bitmapTexture != -1) {
                GlUtils2.deleteTexture(bitmapTexture);
            }
            if (scaler != null) {
                scaler.release();
                scaler = null;
            }
            bitmapTexture = GlUtils2.loadTexture(source.frameBitmap, -1, false);
            sourceWidth4 = MediaUtils.alignSize(source.frameBitmap.getWidth());
            sourceHeight4 = MediaUtils.alignSize(source.frameBitmap.getHeight());
            scaler = new ScaleRenderer(sourceWidth4, sourceHeight4, width, height);
        }

        // Scaled size is the aligned source size times the keyframe scale; for example, an aligned
        // width of 400 at scaleX 0.5 gives 200.
        scaler.setScaledSize(((float) sourceWidth4 * keyframe.scaleX),
                ((float) sourceHeight4 * keyframe.scaleY));
        scaler.setPosition(keyframe.x, keyframe.y);
        scaler.setRotation(keyframe.rotation);
        setOpacityPercent(keyframe.opacity);
        textureId = scaler.render(bitmapTexture);
        setFrameState(textureId);
        super.renderFrame();
    }

    @Override
    protected final boolean isActiveAtTime() {
        boolean active = super.isActiveAtTime();
        if (active) {
            long startTime = getStartTimeOfComp();
            // Frame index is the time since the layer's start divided by the duration, times the
            // frame count, truncated. For example, 2 s elapsed of a 4 s body with 100 frames gives
            // 50.
            int frame = (int)(((float)(currentTimeUs - startTime) / source.durationUs) * source.totalFrames);
            keyframe = source.findFrameParamByIndex(frame);
            active = (keyframe != null && keyframe.visible);
        }
        // When the layer turns inactive after having drawn, onShow runs once and the rendered flag
        // is cleared so it does not repeat.
        if (!active && rendered) { onShow();
            rendered = false;
        }
        return active;
    }

    @Override
    public final void release() {
        super.release();
        if (source != null) {
            source.reset();
            source = null;
        }
        if (scaler != null) {
            scaler.release();
            scaler = null;
        }
        if (bitmapTexture != -1) {
            GlUtils2.deleteTexture(bitmapTexture);
            bitmapTexture = -1;
        }
    }
}
