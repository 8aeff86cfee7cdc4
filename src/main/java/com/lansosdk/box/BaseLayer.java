package com.lansosdk.box;

/**
 * Base of the layers of an AE composition: a layer's picture (its texture, set each frame by the
 * subclass) is placed in the composition at its centre, size, rotation, scale and alpha, from its
 * start time on, and drawn over the layers before it.
 */
public abstract class BaseLayer {
    protected final int layerType;
    protected long currentTimeUs;
    protected long durationUs;
    protected long loopDurationUs;
    protected int layerWidth;
    protected int layerHeight;
    protected int compWidth;
    protected int compHeight;
    protected int displayWidth;
    protected int displayHeight;
    protected int renderWidth;
    protected int renderHeight;
    protected boolean isImage;

    private long startTimeUs;
    private float drawWidth;
    private float drawHeight;
    private float centerX;
    private float centerY;
    private float anchorX;
    private float anchorY;
    private float rotation;
    private float scale = 1.0f;
    private float alpha = 1.0f;
    private boolean visible = true;
    private boolean selected;
    private int textureId = -1;
    private int renderedTextureId = -1;
    private TransformRenderer transform;
    private FrameBuffer4 output;

    protected BaseLayer(int type) {
        this.layerType = type;
    }

    /** The picture's file, size and length; the length is also the loop length. */
    protected final void setSource(String path, int width, int height, long durationUs) {
        this.layerWidth = width;
        this.layerHeight = height;
        this.durationUs = durationUs;
        this.loopDurationUs = durationUs;
        // A size set before the source is known is kept; the source's size only fills an unset
        // one.
        if (drawWidth == 0 || drawHeight == 0) {
            drawWidth = width;
            drawHeight = height;
        }
    }

    /** The composition's size and length; the layer starts centred in it. */
    final void setCompositionSize(int width, int height, long compDurationUs) {
        compWidth = width;
        compHeight = height;
        // The render size follows the composition until setViewSize changes it.
        renderWidth = width;
        renderHeight = height;
        // Recentres the layer, so a position set before this call is overwritten.
        centerX = width / 2.0f;
        centerY = height / 2.0f;
        // A source with no length loops over the composition's length.
        if (loopDurationUs <= 0) {
            loopDurationUs = compDurationUs;
        }
    }

    /** The size the composition is shown at on screen (touch points come in these units). */
    final void setSurfaceSize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    /** The size the composition is rendered at. */
    final void setViewSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
    }

    protected final void setStartTimeUs(long us) {
        startTimeUs = us;
    }

    protected final long getStartTimeUs() {
        return startTimeUs;
    }

    final void seekTo(long timeUs) {
        currentTimeUs = timeUs;
    }

    protected final void setTextureId(int id) {
        textureId = id;
    }

    /**
     * ORIGINAL keeps the picture's size, CROP_FILL_COMPOSITION covers the composition keeping the
     * shape, FILL_COMPOSITION stretches over it, anything else fits inside it.
     */
    protected final void applyScaleType(LSOScaleType type) {
        if (layerWidth <= 0 || layerHeight <= 0 || compWidth <= 0 || compHeight <= 0) {
            return;
        }
        // For example, a 1920x1080 layer in a 1080x1920 composition: fit = min(0.5625, 1.778) =
        // 0.5625 gives 1080x607.5, and fill = 1.778 gives 3413x1920.
        float fit = Math.min((float) compWidth / layerWidth, (float) compHeight / layerHeight);
        float fill = Math.max((float) compWidth / layerWidth, (float) compHeight / layerHeight);
        if (type == LSOScaleType.ORIGINAL) {
            setLayerSize(layerWidth, layerHeight);
        } else if (type == LSOScaleType.FILL_COMPOSITION) {
            setLayerSize(compWidth, compHeight);
        } else if (type == LSOScaleType.CROP_FILL_COMPOSITION) {
            setLayerSize(layerWidth * fill, layerHeight * fill);
        } else {
            setLayerSize(layerWidth * fit, layerHeight * fit);
        }
    }

    protected final void setLayerSize(float width, float height) {
        drawWidth = width;
        drawHeight = height;
        updateLayout();
    }

    protected final void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
        updateLayout();
    }

    protected final void setRotation(float degree) {
        rotation = degree;
        updateLayout();
    }

    protected final void setScale(float value) {
        scale = value;
        updateLayout();
    }

    protected final void setVisible(boolean value) {
        visible = value;
    }

    /** Hands the placement to the renderer. */
    protected final void updateLayout() {
        // Before prepare nothing is handed on; prepare calls this, so placement set earlier still
        // takes effect.
        if (transform != null) {
            transform.setSize(drawWidth * scale, drawHeight * scale);
            // The anchor is stored as an offset from the centre. With anchor x 0 and a 200-wide
            // frame, the centre moves 100 right, so the left edge sits on the position.
            transform.setCenter(centerX - anchorX * drawWidth * scale, centerY - anchorY * drawHeight * scale);
            transform.setRotation(rotation);
            transform.setExposure(alpha);
        }
    }

    /** Builds the GL side (GL thread); 0 when done. */
    protected int prepare() {
        // Built once, and only when layer and composition sizes are known; later calls do nothing
        // until cleanup.
        if (transform == null && layerWidth > 0 && layerHeight > 0 && compWidth > 0 && compHeight > 0) {
            transform = new TransformRenderer(layerWidth, layerHeight, compWidth, compHeight);
            transform.reinitialize();
            output = new FrameBuffer4();
            output.setSize(compWidth, compHeight);
            updateLayout();
        }
        return 0;
    }

    /** Whether the layer shows at the current time: from its start on, unless hidden. */
    protected boolean updateFrame() {
        // Only the start time is checked here; durationUs does not end the layer.
        return currentTimeUs >= startTimeUs;
    }

    public boolean isVisible() {
        return visible && updateFrame();
    }

    /** Places this frame's texture in the composition (GL thread). */
    protected void renderFrame() {
        if (transform != null && textureId != -1) {
            // With no new texture, the last placed frame stays and is drawn again.
            renderedTextureId = transform.renderTexture(textureId);
        }
    }

    /** Draws the placed frame into the bound target (GL thread). */
    final void drawFrame() {
        if (output != null && renderedTextureId != -1 && isVisible()) {
            output.draw(renderedTextureId);
        }
    }

    protected void pause() {
    }

    protected void resume() {
    }

    /** The source is let go; the layer draws no new frames from it. */
    protected void dispose() {
    }

    /** Back to the first frame's state. */
    protected void reset() {
        // Until the next renderFrame, drawFrame draws nothing.
        renderedTextureId = -1;
    }

    /** Frees the GL side (GL thread). */
    protected void cleanup() {
        if (transform != null) {
            transform.release();
            transform = null;
        }
        if (output != null) {
            output.release();
            output = null;
        }
        renderedTextureId = -1;
    }

    public void setAlpha(float value) {
        alpha = value;
        updateLayout();
    }

    public float getAlpha() {
        return alpha;
    }

    /** Centre in composition pixels. */
    public void setPosition(float x, float y) {
        setCenter(x, y);
    }

    /** The point of the layer (0..1 of its size, 0.5 the centre) placed at its position. */
    public void setAnchor(float x, float y) {
        // 0.5 becomes 0, no shift; 0 and 1 become -0.5 and 0.5, a half-size shift.
        anchorX = x - 0.5f;
        anchorY = y - 0.5f;
        updateLayout();
    }

    public LSOPoint getPosition() {
        return new LSOPoint(centerX, centerY);
    }

    public float getFrameWidth() {
        return drawWidth * scale;
    }

    public float getFrameHeight() {
        return drawHeight * scale;
    }

    /** The layer's box in screen units (the surface the composition is shown on). */
    final LSORect getRect() {
        // Composition pixels to screen units. For example, 1080 rendered and shown at 540 gives
        // 0.5; 1 while either size is unknown.
        float sx = renderWidth > 0 && displayWidth > 0 ? (float) displayWidth / renderWidth : 1f;
        float sy = renderHeight > 0 && displayHeight > 0 ? (float) displayHeight / renderHeight : 1f;
        float w = getFrameWidth();
        float h = getFrameHeight();
        float cx = centerX - anchorX * w;
        float cy = centerY - anchorY * h;
        return new LSORect((cx - w / 2) * sx, (cy - h / 2) * sy, w * sx, h * sy);
    }

    /** True while the layer is set up and not cleaned up. */
    final boolean isValid() {
        return transform != null;
    }

    /** Puts the layer's top left corner at x, y of the composition. */
    final void setTopLeftPosition(float x, float y) {
        // Uses the current scaled frame size, so a later size change moves the top left corner.
        setCenter(x + getFrameWidth() / 2, y + getFrameHeight() / 2);
    }

    /** Puts the layer at a named place of the composition, inside its edges. */
    final void setPosition(LSOLayerPosition position) {
        float w = getFrameWidth() / 2;
        float h = getFrameHeight() / 2;
        String name = position.name();
        // Matches on the name's text. A 400-wide frame in a 1080 composition goes to x 880 for
        // RIGHT and 200 for LEFT, and is centred when the name has neither.
        float x = name.contains("LEFT") ? w : name.contains("RIGHT") ? compWidth - w : compWidth / 2.0f;
        float y = name.contains("TOP") ? h : name.contains("BOTTOM") ? compHeight - h : compHeight / 2.0f;
        setCenter(x, y);
    }

    /** Only a layer that shows now can be touched. */
    final boolean isTouchEnabled() {
        return isVisible();
    }

    final void setSelected(boolean value) {
        selected = value;
    }
}
