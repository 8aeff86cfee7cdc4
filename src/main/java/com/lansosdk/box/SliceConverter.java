/*
 * Re-renders a source video through an AeCompositionLayer on its own GL thread and encodes it to a
 * new slice file with VideoEncoder2. About once per second it also has FrameRenderer3 render and
 * read pixels. After a complete run, isSyncedAt decodes frames from that file on demand. The
 * constructor fixes the output size, and start spawns the thread. finished is set only when the
 * layer ran out of frames without cancellation. cancel or release clear active to abort, which
 * deletes the output file, and release also closes the on-demand decoder handle.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.parser.AeParser;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SliceConverter implements Runnable {
    private AudioSource2 source;

    private final Object lock = new Object();
    /**
     * Set by markReady, under the lock, on success and again on every exit from run().
     */
    private volatile boolean running = false;

    private boolean success = false;
    private AtomicBoolean active = new AtomicBoolean(false);
    private AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Package-visible so ConvertMeta can attach a frame listener to it.
     */
    FrameRenderer3 renderPass;
    private VideoEncoder2 encoder;
    private AeCompositionLayer renderer;
    private int width;
    private int height;
    private int outWidth;
    private int outHeight;

    /**
     * Used as the frame interval only when the source reports no frame rate; it scales the
     * acceptance window in isSyncedAt.
     */
    private long frameIntervalUs = 40;

    private long decoderHandle = 0;
    private String outputPath;

    /**
     * Updated to each rendered pts during the run. After a complete run it takes the encoder's
     * last pts if that is positive.
     */
    private long durationUs;

    private void markReady() {
        // Sets running and wakes any thread waiting on the lock; run() calls this on success and
        // in finally.
        synchronized (lock) {
            running = true;
            lock.notify();
        }
    }

    public SliceConverter(AudioSource2 _source) {
        source = _source;
        if (source.vFrameRate > 0) {
            frameIntervalUs = source.getFrameIntervalUs();
        }
        Vec2 mapToEven;
        // A supported size is kept as is; otherwise MediaUtils.alignSize adjusts it.
        if (MediaUtils.isSizeSupported(source.getWidth(), source.getHeight())) {
            mapToEven = new Vec2(source.getWidth(), source.getHeight());
        } else {
            mapToEven = MediaUtils.alignSize(source.getWidth(), source.getHeight());
        }
        width = (int) mapToEven.first;
        height = (int) mapToEven.second;

        renderPass = new FrameRenderer3();
    }

    public final void start() {
        // A global converting flag, cleared in run()'s finally block even when the run fails.
        MediaUtils.setConverting(true);
        finished.set(false);
        new Thread(this).start();
    }

    public final boolean isSyncedAt(byte[] out, long target) {
        synchronized (this) {
            // Clamps the request into 0..durationUs before decoding.
            if (target >= durationUs) {
                target = durationUs;
            }

            if (target < 0) {
                target = 0;
            }

            // No frames can be read until run() has completed and set finished.
            if (!finished.get() || outputPath == null) {
                return false;
            }

            if (decoderHandle == 0) {
                // The decoder is opened on first use and kept across calls until release closes
                // it.
                decoderHandle = LayerShader.fox1(outputPath);
            }
            long decoder = decoderHandle;
            long foxResult = AeParser.decodeFrame(decoder, target, out);
            float diff;
            int index = 0;
            // 最多再往后解码15帧, 直到找到接近目标时间的帧.
            while (foxResult < 0 || MediaUtils.abs(foxResult - target) >= 40 * 1000) {
                if (LayerShader.fox4(decoder) || index >= 15) {
                    break;
                }

                foxResult = AeParser.decodeFrame(decoder, -1L, out);
                index++;
                if (foxResult >= 0 && MediaUtils.abs(foxResult - target) < 40 * 1000) {
                    break;
                }
            }

            diff = MediaUtils.abs(foxResult - target);
            // Accepts a frame within 2.3 frame intervals. With an interval of 40000, a frame up to
            // 91999 away counts as synced.
            return diff < (frameIntervalUs * 2.3f);
        }
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final boolean isReady() {
        // Needs both a completed run and the output file still on disk.
        return finished.get() && FileUtils.exists(outputPath);
    }

    public final long getDurationUs() {
        return durationUs;
    }

    public final void cancel() {
        active.set(false);
    }

    public final void release() {
        // While a run is active the file is kept, and clearing active below makes run() stop and
        // delete it itself.
        if (!active.get()) {
            FileUtils.delete(outputPath);
        }

        if (decoderHandle != 0) {
            LayerShader.fox3(decoderHandle);
            decoderHandle = 0;
        }

        active.set(false);
    }

    @Override
    public final void run() {
        try {
            encoder = new VideoEncoder2();
            encoder.init();
            outputPath = FileUtils.newSlicePath();
            // The GL context is prepared before the encoder opens and is made current below.
            LayerShader.prepareContext();

            // The frame rate is truncated to an int for the encoder.
            success = encoder.open(width, height, 0, (int) (source.vFrameRate), outputPath);
            if (success) {
                encoder.makeCurrent();
                active.set(true);

                success = true;
                markReady();

                GlViewport.set(width, height);
                GlUtils.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
                // 16384 is GL_COLOR_BUFFER_BIT.
                GlUtils.clear(16384);
                LayerShader.enableBlend();
                encoder.startEncoding();

                // The layer is built on this thread, after the context is current, so its GL
                // objects are created here; startRender seeks to 0.
                renderer = new AeCompositionLayer(source);

                renderer.setViewSize(width, height, width, height);
                renderer.startRender();
                renderer.setScaledValue(width, height);

                renderPass.prepare();

                Vec2 scaledValue = MediaUtils.scaleToFit(width, height, renderPass.getWidth(), renderPass.getHeight());
                outWidth = (int) scaledValue.first;
                outHeight = (int) scaledValue.second;

                long lastRenderUs = 0;
                long lastDecodeUs = 0;
                int i = 0;
                // The loop runs until the layer has no more frames or cancel or release clear
                // active.
                while (active.get()) {
                    if (renderer.hasMoreFrames()) { //图层渲染完成, 就退出.
                        break;
                    }

                    // Only the first pass asks advanceFrame with true.
                    boolean decode = renderer.advanceFrame(i == 0);
                    long drawPts;
                    if (decode) {
                        GlViewport.set(width, height);

                        LayerShader.clear(0.0F, 0.0F, 0.0F, 0.0F, 6);
                        renderer.updateTransform();

                        GlViewport.set(width, height);
                        GlViewport.restore();

                        GlUtils.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
                        GlUtils.clear(16384);

                        renderer.updateRenderTarget();

                        LayerShader.disableBlend();

                        // The encoder is stamped with lastRenderUs as it stood before this pass
                        // reads the new pts.
                        encoder.setPresentationTime(lastRenderUs);
                        drawPts = renderer.ensureAdjustFilter();
                        if (drawPts >= 0) {
                            durationUs = drawPts;
                            lastRenderUs = drawPts;
                        }

                        // 每隔一秒输出一帧.
                        if (lastRenderUs >= lastDecodeUs) {

                            renderPass.render();

                            renderer.updateRenderTarget();

                            renderPass.readPixels();

                            lastDecodeUs += 1000000;

                            renderer.resumeRendering();
                        }

                        // Submits the drawn frame to the encoder surface.
                        encoder.swapBuffers();

                        i++;
                    } else {

                        // With no new frame, only the pts is refreshed, and the loop retries after
                        // 5 ms.
                        drawPts = renderer.ensureAdjustFilter();
                        if (drawPts >= 0) {
                            durationUs = drawPts;
                            lastRenderUs = drawPts;
                        }

                        MediaUtils.sleep(5);
                    }
                }

                if (active.get()) {
                    // On a normal end one last frame is rendered and read back, then everything is
                    // released and finished is set.
                    renderer.ensureAdjustFilter();
                    if (renderPass != null) {
                        GlUtils.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
                        GlUtils.clear(16384);
                        renderer.updateTransform();
                        renderPass.render();
                        renderer.pauseRendering();
                        renderer.updateRenderTarget();

                        renderPass.readPixels();
                        renderer.resumeRendering();
                    }

                    LayerShader.releaseContext();

                    long longest = encoder.getLastPtsUs();

                    // The encoder's last pts replaces the tracked duration only when it is
                    // positive.
                    if (longest > 0) {
                        durationUs = longest;
                    }
                    renderer.releaseResources();

                    if (renderPass != null) {
                        renderPass.notifyFrame();
                        renderPass.release();
                    }

                    if (encoder != null) {
                        encoder.release();
                        encoder = null;
                    }

                    finished.set(true);
                } else {
                    // Cancelled: resources are freed and the partial file deleted, leaving
                    // finished false.
                    LayerShader.releaseContext();
                    renderer.releaseResources();
                    if (renderPass != null) {
                        renderPass.release();
                    }
                    if (encoder != null) {
                        encoder.release();
                        encoder = null;
                    }
                    FileUtils.delete(outputPath);
                }
                active.set(false);
                MediaUtils.setConverting(false);
            }
            markReady();
        } catch (Exception ex) {
            // On failure the encoder is released and the output file deleted; finished is never
            // set.
            LSOLog.e("convert frame run is error!!!", ex);
            ex.printStackTrace();

            try {
                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            LayerShader.releaseContext();
            FileUtils.delete(outputPath);
            MediaUtils.sleep(20);
        } finally {
            // Runs on every exit, so the converting flag and active are cleared and lock waiters
            // are woken.
            MediaUtils.setConverting(false);
            active.set(false);
            success = false;
            this.markReady();
        }
    }

}
