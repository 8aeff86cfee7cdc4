/*
 * Renders the video frame for a given time into an offscreen target texture. loadFrame chooses the
 * source: a frame already held by RenderSource (type 1) or one decoded by VideoFrameDecoder (type
 * 2). draw renders that choice into outputTarget, and getOutputTexture exposes the result.
 * initialize must succeed first, because without outputTarget nothing is decoded or drawn. destroy
 * releases the target and the decoder.
 */
package com.lansosdk.box;

public final class VideoRenderer {

    private Object lock = new Object();


    private MaskLayerRenderer drawer;

    private final GlVertexBuffer previewMatrix = new GlVertexBuffer(GlConstants.DEFAULT_SHAPE);
    private final GlVertexBuffer textureMatrix = new GlVertexBuffer(GlConstants.DEFAULT_SHAPE);

    private VideoFrameDecoder frameSource = null;

    private float[] mvpMatrix = new float[16];

    private FrameBufferTarget outputTarget;

    private volatile boolean ready = false;
    private boolean needsInit = false;


    private GlFilterRenderer previewProcessor = null;
    private GlFilterRenderer textureProcessor = null;

    private FrameBlender blender = null;
    private FrameRequest currentFrame = null;

    private ThrottleTimer timeline = new ThrottleTimer();

    private int frameType = 0;
    private int textureId = -1;

    private int width;
    private int height;

    private RenderSource source;


    /**
     * The display size is read once from the source; each processor wraps its own vertex buffer.
     */
    public VideoRenderer(RenderSource renderSource) {
        this.source = renderSource;

        this.width = renderSource.getDisplayWidth();
        this.height = renderSource.getDisplayHeight();
   
        this.previewProcessor = new GlFilterRenderer(this.previewMatrix);
        this.textureProcessor = new GlFilterRenderer(this.textureMatrix);
     
        this.frameSource = new VideoFrameDecoder(renderSource.info);

    }

    public final void flush() {
        this.source.prepare();
    }



    /**
     * frameType is reset to 0 first, so a failed or skipped decode leaves draw with nothing to
     * render. With useSourceFrame false, the source lookups are skipped and the flag is passed on
     * to the decoder.
     */
    protected final void loadFrame(long timeUs, boolean useSourceFrame) {

        this.frameType = 0;
        if(useSourceFrame){
            this.currentFrame=this.source.getCachedFrame(timeUs);
            if (this.currentFrame != null) {
                this.frameType = 1;
                return;
            }
            // The nearest-frame fallback is tried only while timeline.isWithinInterval(timeUs)
            // holds.
            if (this.timeline.isWithinInterval(timeUs)) {
                this.currentFrame=this.source.getNearestFrame(timeUs);
                if (this.currentFrame != null) {
                    this.frameType = 1;
                    return;
                }
            }
        }

        // Cleared so that draw does not blend a stale source frame.
        this.currentFrame=null;
        if (this.outputTarget != null && this.frameSource.decodeFrameAt(timeUs, useSourceFrame)) {
            this.frameType = 2;
        }

    }

    /**
     * Needs a current GL context. If prepare fails, outputTarget stays null and nothing is decoded
     * or drawn.
     * The return value is always 0.
     */
    protected final int initialize() {
        if (this.frameSource.prepare()) {
            this.outputTarget = new FrameBufferTarget(this.width, this.height);


 
            this.drawer = new MaskLayerRenderer();
            this.drawer.setSize(this.width,this.height);


            this.previewProcessor.resetTransform();
            // Centered and scaled to the full size under an orthographic 0..width × 0..height
            // matrix, so the quad covers the target; at 1280×720 the position is (640, 360) and
            // the scale is 1280×720.
            this.previewProcessor.setPosition(this.width / 2.0F,this.height / 2.0F);

            MatrixUtils.ortho(this.mvpMatrix, 0.0F,
                    this.width, 0.0F, this.height);
            this.previewProcessor.setScale(this.width,this.height);


            this.textureProcessor.resetTransform();
            this.textureProcessor.setPosition(this.width / 2.0F,this.height / 2.0F);
            this.textureProcessor.setScale(this.width,this.height);

        }
        else{
            LSOLog.e("Video error,may be not support this format!");
        }


        this.needsInit = false;
        return 0;
    }

    public final void refresh() {
        if (this.frameSource != null) {
            this.frameSource.cancel();
        }

    }


    /**
     * The blender is created on first use, sized from that source frame and the display, and keeps
     * that size for later frames.
     */
    public final void draw() {
        if (this.outputTarget == null) {
            return;
        }
        if (this.currentFrame != null) {
            if (this.blender == null) {
                this.blender = new FrameBlender(this.currentFrame.width,this.currentFrame.height,
                        this.width, this.height);
            }
            this.blender.setFrame(this.currentFrame);
            this.outputTarget.bind();
            this.blender.draw();

        } else if(this.frameType == 2){
            // The decoder draws its decoded frame into a texture whose id is then drawn through
            // the drawer.
            this.textureId =this.frameSource.drawFrame();

            this.outputTarget.bind();
            this.previewProcessor.draw(this.drawer, this.textureId, this.mvpMatrix, GlUtils2.IDENTITY_MATRIX);
        }
        // Unbinds in every case, including when nothing was drawn.
        GlUtils.bindFramebuffer(0);
    }


    /**
     * Returns -1 before initialize succeeds and after destroy.
     */
    public final int getOutputTexture() {
        if (this.outputTarget != null) {
            return this.outputTarget.getTexture();
        }
        return -1;
    }

    /**
     * Calls awaitFrame only when the last load used the decoder, and reports whether it did.
     */
    protected final boolean consumeFrame() {
        if ((this.frameSource != null) && (this.frameType == 2)) {
            this.frameSource.awaitFrame();
            return true;
        }
        return false;
    }


    /**
     * outputTarget becomes null, so later draw calls return at once.
     */
    protected final void destroy() {
        if (this.outputTarget != null) {
            this.outputTarget.release();
            this.outputTarget = null;
        }

        if (this.frameSource != null) {
            this.frameSource.release();
            this.frameSource = null;
        }
    }
}
