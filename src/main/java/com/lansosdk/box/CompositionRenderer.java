package com.lansosdk.box;

/**
 * Decodes a video frame by frame (from a start time on) and draws each frame: first into its
 * own frame buffer (updateTransform), then, scaled, into whatever target is bound
 * (updateRenderTarget, drawToSize). The slice writers use it to re-encode a source.
 */
public class CompositionRenderer {
    private final AudioSource2 source;
    private final long startUs;
    private final long durationUs;
    private final long frameIntervalUs;
    private final GlVertexBuffer mesh = new GlVertexBuffer(GlConstants.FULL_RECTANGLE);
    private VideoDecoder2 decoder;
    private GlFilterRenderer displayFilter;
    private GeometryBuffer drawer;
    private int drawWidth;
    private int drawHeight;
    private long currentPtsUs = -1;
    private boolean ended = false;
    private boolean paused = false;

    public CompositionRenderer(AudioSource2 source) {
        this(source, 0);
    }

    public CompositionRenderer(AudioSource2 source, long startUs) {
        this.source = source;
        this.startUs = Math.max(0, startUs);
        this.durationUs = source.getDurationUs();
        this.frameIntervalUs = source.vFrameRate > 0 ? (long) (1000000 / source.vFrameRate) : 40000;
    }

    /** The input size and the size frames are drawn at in the bound target. */
    public void setDrawSize(int inputWidth, int inputHeight, int outWidth, int outHeight) {
        drawWidth = outWidth;
        drawHeight = outHeight;
    }

    /** Opens the decoder (GL thread). */
    public void startRender() {
        decoder = new VideoDecoder2(source);
        if (!decoder.prepare()) {
            ended = true;
            LSOLog.e("CompositionRenderer: cannot decode " + source.filePath);
        } else if (startUs > 0) {
            decoder.seekTo(startUs);
        }
        drawer = new GeometryBuffer();
        displayFilter = new GlFilterRenderer(mesh);
        setScaledValue(drawWidth, drawHeight);
    }

    public void setScaledValue(int width, int height) {
        drawWidth = width;
        drawHeight = height;
        if (displayFilter != null) {
            displayFilter.setScale(1.0f, 1.0f);
            displayFilter.setSize(width, height);
            displayFilter.setPosition(width / 2.0f, height / 2.0f);
        }
    }

    /**
     * Decodes the next frame (the first at the start time); false while paused or when none came.
     * A frame that does not move forward ends the stream.
     */
    public boolean decodeNextFrame(boolean first) {
        if (ended || paused || decoder == null) {
            return false;
        }
        long target = first || currentPtsUs < 0 ? startUs : currentPtsUs + frameIntervalUs;
        long pts = decoder.decodeFrameAt(target);
        if (pts < 0 || (!first && pts <= currentPtsUs)) {
            ended = true;
            return false;
        }
        decoder.awaitFrame();
        currentPtsUs = pts;
        if (decoder.isOutputEos() || (durationUs > 0 && pts + frameIntervalUs > durationUs)) {
            ended = true;
        }
        return true;
    }

    public boolean isEnded() {
        return ended;
    }

    /** Time of the last decoded frame; the start time before the first. */
    public long getCurrentPtsUs() {
        return currentPtsUs >= 0 ? currentPtsUs : startUs;
    }

    /** Draws the decoded frame into the renderer's frame buffer. */
    public void updateTransform() {
        if (decoder != null && currentPtsUs >= 0) {
            decoder.render();
        }
    }

    /** Draws the frame into the bound target at the scaled size. */
    public void updateRenderTarget() {
        drawToSize(drawWidth, drawHeight);
    }

    public void drawToSize(int width, int height) {
        if (decoder == null || currentPtsUs < 0) {
            return;
        }
        int w = drawWidth;
        int h = drawHeight;
        setScaledValue(width, height);
        GlViewport.set(width, height);
        displayFilter.draw(drawer, decoder.getFrameBufferId(), GlUtils2.IDENTITY_MATRIX);
        setScaledValue(w, h);
    }

    /** While paused no frame is decoded. */
    public void pauseRendering() {
        paused = true;
    }

    public void resumeRendering() {
        paused = false;
    }

    public void releaseResources() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        displayFilter = null;
    }
}
