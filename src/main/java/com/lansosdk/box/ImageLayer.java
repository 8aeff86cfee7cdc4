/*
 * renderFrame chooses one of three paths. It uses a fixed bitmap when constructed with one, a
 * video reader when imageDecoder is null, and a decoded image otherwise. Each path ends with a
 * texture from a ScaleRenderer, and the keyframe's size, position, rotation, opacity and
 * visibility are then applied. isActiveAtTime sets that keyframe, so it must run before
 * renderFrame. prepareRender and isRenderable share a frame-ready handshake with a 500 ms wait.
 * onHide and onAttached freeze and unfreeze the source, and onShow drops the scaler and resets the
 * source.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import com.lansosdk.VLog.VideoBody;
import com.lansosdk.aex.model.layer.AeFrameData;

/**
 * Layer drawn from a bitmap, a video source or an image provider.
 */
public final class ImageLayer extends LSOVLogLayer {


    protected VideoBody source;

    private final Object frameLock = new Object();
    private int textureId = -1;
    private volatile boolean frameReady = false;
    private ScaleRenderer scaler = null;
    private int bitmapTexture = -1;
    /**
     * lastTint and lastAlpha hold the background colour and scale type last given to the scaler,
     * so setTint and setScaleType are called only when the source's values change.
     */
    private int lastTint = 0;
    private LSOScaleType lastAlpha = LSOScaleType.NONE;
    private int sourceWidth3;
    private int sourceHeight3;
    /**
     * Fixed at construction: true only when the VideoBody has both a source and a frameBitmap.
     */
    private boolean usesBitmap;

    private int width;
    private int height;
    private AeFrameData keyframe;
    private boolean rendered;
    private String path;



    public ImageLayer(VideoBody s) {
        super(1);

        // In bitmap mode the layer size comes from the bitmap and lockedSelection is set.
        // Otherwise it comes from imageWidth and imageHeight, and path is taken from the source
        // when there is one.
        usesBitmap=(s.source!=null&&s.frameBitmap!=null);
        if(usesBitmap){
            width = s.frameBitmap.getWidth();
            height = s.frameBitmap.getHeight();
            lockedSelection = true;
        }else{
            width = s.imageWidth;
            height = s.imageHeight;
            path=(s.source!=null)?s.source.path:null;
        }
        super.setSource(null, width, height, s.durationUs);
        source = s;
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
    protected final void onLayerVisible(boolean show) {
        if (source != null) {
            source.setDisplayEnabled(show);
        }
    }

    @Override
    protected final boolean isRenderable() {
        synchronized (frameLock) {
            try {
                if (!frameReady) {
                    // Waits at most 500 ms, then returns the flag as it stands.
                    frameLock.wait(500);
                }
            } catch (Exception ex) {
            }
        }
        return frameReady;
    }


    @Override
    protected final void renderFrame() {
        if (keyframe == null) { return; }
        VideoBody s = source;
        if (s != null) {
            rendered = true;

            if (usesBitmap) {
                // Rebuilds when there is no texture, no scaler, or a new bitmap. The layer size
                // and the source size given to setSource are re-read from the current bitmap.
                if (bitmapTexture == -1 || scaler == null || s.isFrameReady()) {
                    s.clearFrameReady();
                    if (scaler != null) {
                        scaler.release();
                        scaler = null;
                    }

                    width = s.frameBitmap.getWidth();
                    height = s.frameBitmap.getHeight();
                    setSource(null, width, height, s.durationUs);
                    sourceWidth3 = s.frameBitmap.getWidth();
                    sourceHeight3 = s.frameBitmap.getHeight();
                    if (bitmapTexture != -1) {
                        GlUtils2.deleteTexture(bitmapTexture);
                    }
                    // The old texture is deleted just above, and -1 asks loadTexture for a new
                    // one.
                    bitmapTexture = GlUtils2.loadTexture(s.frameBitmap, -1, false);
                    int texWidth = MediaUtils.alignSize(width);
                    int texHeight = MediaUtils.alignSize(height);
                    scaler = new ScaleRenderer(sourceWidth3, sourceHeight3, texWidth, texHeight);
                }
                textureId = scaler.render(bitmapTexture);
            } else if (s.imageDecoder == null) {
                if (s.videoReader != null) {
                    // Time elapsed since this layer's start within the composition.
                    long curTime = (currentTimeUs - getStartTimeOfComp());
                    // A new frame drops the scaler, so it is recreated below with the reader's
                    // current dimensions.
                    if (s.isFrameReady()) {
                        s.clearFrameReady();
                        if (scaler != null) {
                            scaler.release();
                            scaler = null;
                        }
                    }
                    // The value returned for this time is what scaler.render receives as its input
                    // texture.
                    textureId = s.getFrameIndexAtTimeUs(curTime);
                    if (scaler == null) {
                        int texWidth = MediaUtils.alignSize(width);
                        int texHeight = MediaUtils.alignSize(height);
                        scaler = new ScaleRenderer((s.videoReader != null) ? s.videoReader.getWidth() : 320,
                                (s.videoReader != null) ? s.videoReader.getHeight() : 320, texWidth, texHeight);
                        scaler.setTint(s.backgroundColor);
                        scaler.setScaleType(s.scaleType);
                        lastTint = s.backgroundColor;
                        lastAlpha = s.scaleType;
                    }
                    // Pushes background colour and scale type changes made since the last frame
                    // into the existing scaler.
                    if (lastTint != s.backgroundColor) {
                        lastTint = s.backgroundColor;
                        scaler.setTint(lastTint);
                    }
                    if (lastAlpha != s.scaleType) {
                        lastAlpha = s.scaleType;
                        scaler.setScaleType(lastAlpha);
                    }
                    textureId = scaler.render(textureId);
                }
            } else {
                // Uploads only when no texture exists yet or a new frame is flagged. A null or
                // recycled bitmap keeps the previous texture and scaler. After an upload the
                // current texture id is passed back for reuse, and the image decoder is released.
                if (bitmapTexture == -1 || s.isFrameReady()) {
                    s.clearFrameReady();
                    Bitmap bitmap = s.getCurrentFrame();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        if (scaler != null) {
                            scaler.release();
                            scaler = null;
                        }

                        sourceWidth3 = bitmap.getWidth();
                        sourceHeight3 = bitmap.getHeight();
                        bitmapTexture = GlUtils2.loadTexture(bitmap, bitmapTexture, true);
                        if (s.imageDecoder != null) { s.imageDecoder.release(); }
                    }
                }
                // The scaler is created from the last uploaded bitmap size and the aligned layer
                // size, with colour and scale type copied so the change checks below start in
                // sync.
                if (scaler == null) {
                    int texWidth = MediaUtils.alignSize(width);
                    int texHeight = MediaUtils.alignSize(height);
                    scaler = new ScaleRenderer(sourceWidth3, sourceHeight3, texWidth, texHeight);
                    scaler.setScaleType(s.scaleType);
                    scaler.setTint(s.backgroundColor);
                    lastTint = s.backgroundColor;
                    lastAlpha = s.scaleType;
                }
                if (lastTint != s.backgroundColor) {
                    lastTint = s.backgroundColor;
                    scaler.setTint(lastTint);
                }
                if (lastAlpha != s.scaleType) {
                    lastAlpha = s.scaleType;
                    scaler.setScaleType(lastAlpha);
                }
                textureId = scaler.render(bitmapTexture);
            }

            // Displayed size is the layer size times the keyframe scale; for example, 640 x 0.5
            // gives 320.
            setScaledValue(((float) width * keyframe.scaleX),
                    ((float) height * keyframe.scaleY));
            setPosition(keyframe.x, keyframe.y);
            setRotation(keyframe.rotation);
            setOpacityPercent(keyframe.opacity);
            setVisibility(keyframe.visible);
            setFrameState(textureId);
            super.renderFrame();
        }
    }

    @Override
    protected final void flushMatrix() {
        super.flushMatrix();
    }

    @Override
    protected final boolean isActiveAtTime() {
        boolean active = super.isActiveAtTime();
        if (active) {
            // Uses currentTimeUs directly, not offset by the composition start. For example, 1.5 s
            // of a 3 s body with 90 frames gives frame 45.
            int frame = (int)(((float)currentTimeUs / source.durationUs) * source.totalFrames);
            keyframe = source.findFrameParamByIndex(frame);
            active = (keyframe != null && keyframe.visible);
        }
        // Leaving the active range after drawing triggers onShow once, which frees the scaler and
        // resets the source.
        if (!active && rendered) {
            onShow();
            rendered = false;
        }
        return active;
    }

    @Override
    protected final void onShow() {
        // Dropping the scaler forces renderFrame to build a new one the next time it draws.
        super.onShow();
        if (scaler != null) {
            scaler.release();
            scaler = null;
        }
        if (source != null) {
            source.reset();
        }
    }

    @Override
    protected final void onHide() {
        VideoBody s = source;
        if (s != null) { s.setFrozen(true); }
    }

    @Override
    protected final void onAttached() {
        super.onAttached();
        VideoBody s = source;
        if (s != null) { s.setFrozen(false); }
    }

    @Override
    protected final void release() {
        super.release();
        VideoBody s = source;
        if (s != null) {
            s.reset();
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

    /**
     * Returns renderer info only for video-reader sources; every other case, including after
     * release, gives null.
     */
    public final String ensureColorFilter() {
        VideoBody s = source;
        if (s != null && s.videoReader != null) {
            return s.getRendererInfo();
        }
        return null;
    }

    @Override
    public final void setAudioVolume(float vol) {
        super.setAudioVolume(vol);
        VideoBody s = source;
        if (s != null) {
            s.setVolume(vol);
        }
    }
}
