/*
 * Draws a single Bitmap as a layer with no file path and a source duration of 3,000,000 µs.
 * prepare chooses the scale type by comparing the bitmap size with the composition size.
 * renderFrame uploads the bitmap to a texture on its first call and passes that id to the base
 * layer.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageLayer2 extends BaseLayer{

    private final Object lock = new Object();
    private int textureId = -1;
    private Bitmap bitmap = null;
    private boolean loaded = false;
    private volatile boolean uploaded = false;
    private Bitmap scratchBitmap = null;
    private Object textureLock = new Object();
    private boolean released = false;
    private AtomicBoolean textureReady = new AtomicBoolean(false);
    
    private int width; // 图片大小;
    private int height; // 图片大小;

    public ImageLayer2(Bitmap bitmap) {
        super(3);
        this.bitmap = MediaUtils.prepareBitmap(bitmap);

        width = this.bitmap.getWidth();
        height = this.bitmap.getHeight();
        super.setSource(null, width, height, 3000000l); 
        
        loaded = false;
    }
 
    @Override
    protected final int prepare() {
        super.prepare();

        // A bitmap that is wider or taller than the composition, such as 1920×1080 in 1280×720,
        // gets VIDEO_SCALE_TYPE; one that fits in both dimensions gets ORIGINAL.
        if (width > compWidth || height > compHeight) {
            LSOLog.d(" bitmap width and height  bigger than composition size ; use video scale type;");
            applyScaleType(LSOScaleType.VIDEO_SCALE_TYPE);
        } else {
            applyScaleType(LSOScaleType.ORIGINAL);
        }
          
        synchronized (lock) {
            uploaded = true;
            lock.notify();
        }
        return 0;
    }
 
    @Override
    protected final void dispose() {

    }

    @Override
    protected final void renderFrame() {
        // -1 marks that no texture exists, so the upload happens on the first render and again
        // after cleanup.
        if (textureId == -1 && bitmap != null) {
            textureId = GlUtils2.loadTexture(bitmap, -1, false);
        }

        synchronized (textureLock) {
            if (textureReady.get()) {
            }
        }

        // The id is set before super.renderFrame runs, so that call sees this frame's texture.
        setTextureId(textureId);
        super.renderFrame();
    }
    
    @Override
    protected final void cleanup() {
        super.cleanup();
        if (textureId != -1) {
            GlUtils2.deleteTexture(textureId);
            textureId = -1;
        }
    }
 
}
