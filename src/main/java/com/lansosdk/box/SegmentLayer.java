/*
 * Layer that turns raw frame bytes into a drawn texture. A producer calls putData, which hands the
 * bytes to a FrameConverter and wakes the render thread blocked in onWaitFrame. onDraw then
 * converts the data and sets the resulting texture as the layer's input, and onUpdate draws it
 * over the whole pad with an orthographic matrix. The FrameConverter exists only from onSetup
 * until onRelease, and putData drops data while it is absent.
 */
package com.lansosdk.box;

public final class SegmentLayer extends Layer {

    private final GlVertexBuffer vertexBuffer = new GlVertexBuffer(GlConstants.RECTANGLE);

    final private Object lock=new Object();
    final private float[] matrix = new float[16];
    /**
     * Set by putData and cleared by onWaitFrame under lock; several putData calls before one wait
     * collapse into a single wake-up.
     */
    private volatile boolean waiting = false;

    private FrameConverter processor = null;

    private int initWidth;
    private int initHeight;

    public SegmentLayer(int outputWidth, int outputHeight,
                        int width, int height, DrawPadUpdateMode mode) {
        super(width, height, null, mode);

        filterRenderer = new GlFilterRenderer(vertexBuffer);
        // The layer takes the output size, while width and height go to the base Layer.
        layerWidth = outputWidth;
        layerHeight = outputHeight;

        this.initWidth=outputWidth;
        this.initHeight=outputHeight;
    }

    protected final void initialize() {
        setup();
    }

    public final void putData(byte[] dataBuffer, int size,boolean isNeedConvert) {
        if (processor != null) {
            processor.putData(dataBuffer, size,isNeedConvert);
            synchronized (lock) {
                waiting = true;
                lock.notifyAll();
            }
        }
    }

    @Override
    protected final int onSetup() {
        super.onSetup();
        // Without a positive pad size no FrameConverter is made and putData ignores data, yet
        // setup is still marked done.
        if (padWidth > 0 && padHeight > 0) {

            // Maps pad pixels to clip space and centers the quad: a 720x1280 pad gives position
            // (360, 640) and size 720x1280.
            MatrixUtils.ortho(matrix, 0, padWidth, 0, padHeight);
            filterRenderer.setPosition(padWidth / 2.0f, padHeight / 2.0f);
            filterRenderer.setSize(padWidth, padHeight);
            processor = new FrameConverter(padWidth, padHeight,initWidth,initHeight);
        }
        markSetupDone();

        return 0;
    }


    @Override
    protected final void onDraw() {
        // processor comes from onSetup; convert runs before its texture id is taken as the layer's
        // input.
        processor.convert();
        setInputTexture(processor.getTextureId());
        super.onDraw();
    }

    /**
     * Blocks until putData has given data since the last call, then consumes that signal;
     * interrupts are ignored and the wait repeats.
     */
    @Override
    protected final boolean onWaitFrame() {
        synchronized (lock) {
            while (!waiting) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
            waiting = false;
        }
        return true;
    }

    @Override
    protected final void onPreDraw() {
    }

    @Override
    protected final boolean needsFlush() {
        return true;
    }

    @Override
    protected final boolean isOffscreen() {
        return true;
    }

    @Override
    protected final void onUpdate() {
        if (isDrawable()) {
            filterRenderer.draw(drawFilter, currentTextureId, matrix);
        }
    }

    @Override
    protected final void onRelease() {
        super.onRelease();
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
    }

    @Override
    protected final void onPause() {
        super.onPause();
    }

    @Override
    protected final void onStop() {
        super.onStop();
    }

}
