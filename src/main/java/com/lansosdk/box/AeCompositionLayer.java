/*
 * A layer that decodes a source video through VideoDecoder2 and exposes each frame as a texture
 * for the layer pipeline. startRender positions the decoder, builds the framebuffer and drawer,
 * and wakes the thread blocked in shouldSkipRender. Per frame, updateTransform draws the decoded
 * texture and may route it through a framebuffer pass. updateRenderTarget then draws whatever
 * texture resulted. SliceConverter drives it without a normal player, stepping frames with
 * advanceFrame, reading timestamps with ensureAdjustFilter and stopping when hasMoreFrames reports
 * true.
 */
package com.lansosdk.box;

import com.lansosdk.box.render.DrawShape;
import com.lansosdk.box.render.TextureDrawer;
import com.lansosdk.box.render.TextureProgram;

public final class AeCompositionLayer extends LSOLayer {
    private FrameBuffer frameProcessor;
    private TextureDrawer renderer;

    /**
     * Supplies the size, path and duration used to build the decoder and set the asset info.
     */
    private AudioSource2 source;
    private VideoDecoder2 grabber;

    /**
     * Holds either the raw decoder texture or the framebuffer result, whichever updateTransform
     * produced last.
     */
    private int outputTexture;
    /**
     * Decode start time in microseconds; it is zero unless the two-argument constructor set it.
     */
    private long startUs;


    private Object lock = new Object();
    private volatile boolean ready = false;

    @Override
    protected final void releaseResources() {
        super.releaseResources();
        if (grabber != null) {
            grabber.releaseDecoder();
            grabber = null;
        }
        if (frameProcessor != null) {
            frameProcessor.release();
            frameProcessor = null;
        }
        // Releases GlTexture statically rather than through a field of this layer.
        GlTexture.release();
    }

    @Override
    protected final int startRender() {
        super.startRender();
        setScaleType(LSOScaleType.FILL_COMPOSITION);
        // Seeks the decoder to startUs (cast to int) before any frame is drawn, so later decoding
        // begins there.
        grabber.prepareDecoder((int) startUs);
        grabber.setScale(source.getWidth(), source.getHeight());
        frameProcessor = new FrameBuffer(originalWidth, originalHeight);
        // The drawer is created here on the render thread, after the GL context exists, not in the
        // constructor.
        renderer = new TextureDrawer(new TextureProgram((byte) 0));
        // Sets ready and notifies under the same lock that shouldSkipRender waits on.
        synchronized (lock) {
            ready = true;
            lock.notify();
        }
        return 0;
    }


    @Override
    protected final boolean shouldSkipRender() {
        // Clears ready first, so only a startRender that signals after this point ends the wait.
        // The loop rechecks every 500 ms and ignores interrupts, so it returns only once ready is
        // true.
        synchronized (lock) {
            ready = false;
            while (!ready) {
                try {
                    lock.wait(500);
                } catch (InterruptedException e1) {
                }
            }
        }
        return ready;
    }

    @Override
    protected final void updateTransform() {

        if (grabber != null) {
            // drawFrame yields the decoder's texture for the current frame, which becomes the
            // output unless the segment pass below succeeds.
            outputTexture = grabber.drawFrame();
            try {
                // When segment returns -1, no framebuffer pass runs and outputTexture stays the
                // raw decoder texture.
                int texture2DId = GlTexture.segment(outputTexture, GlUtils2.IDENTITY_MATRIX, originalWidth, originalHeight);
                if (texture2DId != -1) {
                    ((TextureProgram) renderer.getProgram()).setTexture(texture2DId);
                    frameProcessor.bind();

                    if (renderer != null) {
                        renderer.draw(DrawShape.DEFAULT, outputTexture, GlUtils2.IDENTITY_MATRIX);
                    }
                    // Rebinds the default framebuffer so later drawing does not land in
                    // frameProcessor.
                    GlUtils.bindFramebuffer(0);
                    // Replaces the output with the framebuffer texture, so updateRenderTarget
                    // draws the processed frame.
                    outputTexture = frameProcessor.getTexture();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected final void updateRenderTarget() {
        if (layerTransform != null) {
            layerTransform.draw(outputTexture);
        }
    }

    @Override
    protected final void onDisplayEnd() {
        super.onDisplayEnd();
    }

    /**
     * Returns false when the decoder is gone. SliceConverter passes true only on its first loop
     * pass.
     */
    public final boolean advanceFrame(boolean frame) {
        return (grabber != null) ? grabber.seekFrame(frame) : false;
    }

    public final long ensureAdjustFilter() {
        // Returns 0 after releaseResources has nulled the decoder.
        return (grabber != null) ? grabber.getPresentationTime() : 0;
    }


    protected final boolean hasMoreFrames() {
        // SliceConverter ends its render loop as soon as this returns true.
        return (grabber != null) ? grabber.decodeNext() : false;
    }


    public AeCompositionLayer(AudioSource2 _source) {
        super(7);
        source = _source;
        int width = source.getWidth();
        int height = source.getHeight();
        super.setAssetInfo(source.filePath, width, height, source.getDurationUs());
        // The layer is shown for the whole source duration.
        displayDurationUs = source.getDurationUs();
        grabber = new VideoDecoder2(source, width, height);
    }

    /** Decodes from startUs of the source on. */
    public AeCompositionLayer(AudioSource2 _source, long startUs) {
        // startUs is stored after the base constructor runs; it takes effect only when startRender
        // seeks the decoder.
        this(_source);
        this.startUs = startUs;
    }

    protected final void pauseRendering() {
        layerTransform.pause();
    }

    protected final void resumeRendering() {
        layerTransform.resume();
    }

    @Override
    public final void setTag(String _tag) {
        tag = _tag;
    }
}
