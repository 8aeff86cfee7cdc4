/*
 * Renders a BitmapAsset off screen, on a worker thread, into a composition-sized Bitmap with
 * crop-fill scaling. loadAsync or loadSync starts the thread and waits for the first signal, which
 * is given once the EGL pbuffer context is current. getResult waits for the second signal, which
 * comes after the pixels are read and the context is released. A static counter tracks loads of
 * images larger than 1920×1080, and isOverloaded reports when it passes 5.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class BitmapLoader implements Runnable {

    private final Object lock = new Object();
    private volatile boolean done = false;
    private BitmapAsset asset;
    private AtomicBoolean hasResult = new AtomicBoolean(false);
    private Bitmap result;
    private boolean loading = false;

    private PixelReader pixelReader = null;
    private int assetWidth = 0;
    private int assetHeight = 0;
    private int width = 0;
    private int height = 0;
    private boolean largeImage = false;
    private AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * Shared by all loaders: loadAsync raises it for a large image and run lowers it for that same
     * load.
     */
    private static AtomicInteger activeLoads = new AtomicInteger(0);

    public BitmapLoader(BitmapAsset asset, int compWidth, int compHeight) {
        this.asset = asset;
        assetWidth = asset.getWidth();
        assetHeight = asset.getHeight();
        width = compWidth;
        height = compHeight;
    }

    /**
     * Blocks until signalDone; it is signalled once when the EGL context is ready and again when
     * the result is finished. Each wait takes one signal, even one given before the wait began.
     */
    private void awaitDone() {
        synchronized (lock) {
            while (!done) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
            done = false;
        }
    }

    /**
     * Uses notify rather than notifyAll, so each signal wakes only one waiting thread.
     */
    private void signalDone() {
        synchronized (lock) {
            done = true;
            lock.notify();
        }
    }

    /**
     * The buffer is rewound so the copy starts at its first byte; by this point width and height
     * hold the aligned sizes.
     */
    private void readPixels() {
        ByteBuffer buff = pixelReader.readPixels();
        if (buff != null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            buff.rewind();
            result.copyPixelsFromBuffer(buff);
        }
    }

    public static boolean isOverloaded() {
        return activeLoads.get() > 5;
    }

    public final void loadAsync() {
        if (!hasResult.get() && !loading) {
            // A 2000×1500 asset has 3,000,000 pixels, more than 2,073,600, so it counts as large.
            if (assetWidth * assetHeight > 1920 * 1080) {
                activeLoads.set(activeLoads.get() + 1);
                largeImage = true;
            } else {
                largeImage = false;
            }
            loading = true;
            new Thread(this).start();
            awaitDone();
        }
    }

    public final void cancel() {
        cancelled.set(true);
    }

    /**
     * Unlike loadAsync, this leaves activeLoads untouched; its wait likewise lasts only until the
     * EGL context is ready.
     */
    public final void loadSync() {
        if (!hasResult.get() && !loading) {
            loading = true;
            new Thread(this).start();
            awaitDone();
        }
    }

    /**
     * Returns null when no pixels were read; while loading is still true, it first waits for the
     * worker's final signal.
     */
    public final Bitmap getResult() {
        if (!hasResult.get() && loading)
            awaitDone();
        return result;
    }

    @Override
    public final void run() {
        try {
            // The composition size is aligned before the pbuffer is created, and the aligned
            // values replace width and height after the first signal, so the result bitmap has the
            // aligned size.
            int nw = MediaUtils.alignSize(width);
            int nh = MediaUtils.alignSize(height);

            EglCore2 eglCore = new EglCore2();
            eglCore.initPbuffer(nw, nh);
            eglCore.makeCurrent();

            loading = true;
            signalDone();
            width = nw;
            height = nh;

            GlViewport.setViewport(width, height);
            GlViewport.clear();
            pixelReader = new PixelReader(width, height);
            BitmapLayer layer = null;

            // Cancel is checked both before and after building the layer, and the asset's bitmap
            // is recycled once the layer is set up.
            if (!cancelled.get()) {
                layer = new BitmapLayer(asset.getBitmap());
                if (!cancelled.get()) {
                    layer.setViewAndScreenSize(width, height, width, height);
                    layer.prepareRender();
                    layer.setRotation(0);
                    layer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                    asset.recycle();
                }
            }

            if (LayerShader.beginRender(0, 0, 0, 0, 4)) {
                if (!cancelled.get() && layer != null) {
                    layer.updateCurrentTimeUs(0);
                    layer.renderFrame();
                    layer.flushMatrix();
                    LayerShader.endRender();
                }

                if (!cancelled.get() && layer != null) {
                    // readPixels runs twice, and result keeps the bitmap from the second read.
                    readPixels();
                    readPixels();
                    loading = false;
                    layer.release();
                }
            }
            // Whether or not beginRender succeeded, the EGL context is released and the second
            // signal is given.
            eglCore.releaseEgl();

            loading = false;
            // hasResult is false when nothing was read, for example after a cancel or a failed
            // beginRender, and getResult then returns null.
            hasResult.set(result != null);
            if (largeImage) {
                activeLoads.set(activeLoads.get() - 1);
            }
            signalDone();
        } catch (Exception ex) {
            loading = false;
            signalDone();
            ex.printStackTrace();
        }
    }
}
