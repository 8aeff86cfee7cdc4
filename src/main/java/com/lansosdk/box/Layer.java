package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongMaskBlendFilter;

/**
 * Base of the drawing-pad layers (gif, video frames, segmented frames, camera): a pad of
 * padWidth x padHeight draws each layer once per frame. The layer's input texture goes through
 * its filter and mask blend into layerTexture, which the subclass draws onto the pad at the
 * layer's position and size, while the pad time lies in the layer's display range.
 *
 * A frame is: onPreDraw (latch the source), onDraw (make layerTexture), onUpdate (draw it).
 */
public abstract class Layer {
    protected int padWidth;
    protected int padHeight;
    protected int layerWidth;
    protected int layerHeight;
    protected int originalWidth;
    protected int originalHeight;
    protected GlFilterRenderer renderer;
    protected GlFilterRenderer filterRenderer;
    protected final GeometryBuffer drawFilter = new GeometryBuffer();
    protected int layerTexture = -1;
    protected int currentTextureId = -1;
    protected long currentTime;
    protected long currentTimeUs;

    private final DrawPadUpdateMode updateMode;
    private FilterNode filterNode;
    private FilterNode blendNode;
    private int inputWidth;
    private int inputHeight;
    private int outputWidth;
    private int outputHeight;
    private float positionX;
    private float positionY;
    private float scaledWidth;
    private float scaledHeight;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float rotation;
    private float alphaPercent = 1.0f;
    private float redPercent = 1.0f;
    private float greenPercent = 1.0f;
    private float bluePercent = 1.0f;
    private long displayStartUs = 0;
    private long displayEndUs = Long.MAX_VALUE;
    private boolean setupDone;
    private boolean paused;

    /**
     * The layer starts pad-sized and centred: a 720x1280 pad gives position 360, 640. A null
     * filter means no filter.
     */
    protected Layer(int padWidth, int padHeight, LanSongFilter filter, DrawPadUpdateMode mode) {
        this.padWidth = padWidth;
        this.padHeight = padHeight;
        this.layerWidth = padWidth;
        this.layerHeight = padHeight;
        this.updateMode = mode;
        this.positionX = padWidth / 2.0f;
        this.positionY = padHeight / 2.0f;
        if (filter != null) {
            filterNode = new FilterNode(filter);
        }
    }

    // ---- what the pad calls ----

    /** Sets the layer up on the pad's GL thread. */
    final int setup() {
        int ret = onSetup();
        setupDone = true;
        return ret;
    }

    /** Draws one pad frame at timeUs (GL thread); nothing outside the display range. */
    final void drawLayer(long timeUs) {
        // Stored before the range check, so isVisible and isStarted follow the pad time even on
        // frames that are skipped.
        currentTimeUs = timeUs;
        // Same value as currentTimeUs, also in microseconds.
        currentTime = timeUs;
        // Both ends of the display range are inclusive. The default of 0 to Long.MAX_VALUE shows
        // the layer from time 0 on. Paused or stopped layers, and layers not yet set up, draw
        // nothing.
        if (!setupDone || paused || timeUs < displayStartUs || timeUs > displayEndUs) {
            return;
        }
        // Order matters: onDraw reads the texture that onPreDraw latched, and onUpdate draws the
        // layerTexture that onDraw made.
        onPreDraw();
        onDraw();
        onUpdate();
    }

    final void releaseLayer() {
        onRelease();
        // From here drawLayer skips every frame until setup runs again.
        setupDone = false;
    }

    // ---- hooks ----

    protected int onSetup() {
        // Pushes any position or scale set before setup to the renderer.
        updateLayout();
        return 0;
    }

    /** Latches the newest source frame. */
    protected void onPreDraw() {
    }

    /** Turns the input texture into layerTexture through the filter. */
    protected void onDraw() {
        int tex = currentTextureId;
        // -1 means no input and passes through unfiltered. The filter works at the input size, or
        // at the layer size when none was set.
        if (filterNode != null && tex != -1) {
            tex = filterNode.drawFrame(inputWidth > 0 ? inputWidth : layerWidth, inputHeight > 0 ? inputHeight : layerHeight, tex, currentTimeUs);
        }
        layerTexture = tex;
    }

    /** Draws layerTexture onto the pad. */
    protected void onUpdate() {
    }

    protected void onRelease() {
        if (filterNode != null) {
            filterNode.release();
        }
        if (blendNode != null) {
            blendNode.release();
        }
    }

    /** Waits until the layer can give a frame; true when it can. */
    protected boolean onWaitFrame() {
        return setupDone;
    }

    protected void onPause() {
        paused = true;
    }

    protected void onResume() {
        paused = false;
    }

    protected void onStop() {
        // Sets the same flag as onPause; onResume clears it for both.
        paused = true;
    }

    /** True when the layer draws into a target of its own rather than straight onto the pad. */
    protected boolean isOffscreen() {
        return false;
    }

    /** True when each frame of this layer makes the pad show at once. */
    protected boolean needsFlush() {
        return updateMode == DrawPadUpdateMode.AUTO_FLUSH;
    }

    // ---- for subclasses ----

    protected final void applyFilter(LanSongFilter filter) {
        if (filterNode != null) {
            // The old node is released before it is replaced.
            filterNode.release();
        }
        filterNode = filter != null ? new FilterNode(filter) : null;
    }

    protected final void setBlendFilter(LanSongMaskBlendFilter filter) {
        blendNode = filter != null ? new FilterNode(filter) : null;
    }

    /** The texture through the mask blend filter, when one is set. */
    protected final int renderBlendFilter(int textureId) {
        if (blendNode == null) {
            return textureId;
        }
        // Falls back to the layer size when no output size was set.
        return blendNode.drawFrame(outputWidth > 0 ? outputWidth : layerWidth, outputHeight > 0 ? outputHeight : layerHeight, textureId, currentTimeUs);
    }

    protected final void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    protected final void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    protected final void setInputTexture(int textureId) {
        currentTextureId = textureId;
    }

    protected final int getLayerTexture() {
        return layerTexture;
    }

    protected final void markSetupDone() {
        setupDone = true;
    }

    /** Places the layer after setup. */
    protected final void prepareDraw() {
        updateLayout();
    }

    protected final boolean isStarted() {
        // Only the start is checked, so this stays true after the range ends.
        return currentTimeUs >= displayStartUs;
    }

    public boolean isVisible() {
        // Alpha of 0 or less hides the layer, which also makes isDrawable false.
        return alphaPercent > 0 && currentTimeUs >= displayStartUs && currentTimeUs <= displayEndUs;
    }

    protected final boolean isDrawable() {
        return setupDone && currentTextureId != -1 && isVisible();
    }

    /** Hands position and shown size to the renderer. */
    protected final void updateLayout() {
        if (renderer != null) {
            renderer.setPosition(positionX, positionY);
            // A scaled size of 0 or less falls back to the layer size. The cast truncates, so
            // 320.7 becomes 320. Without a renderer nothing happens until onSetup.
            renderer.setSize((int) (scaledWidth > 0 ? scaledWidth : layerWidth), (int) (scaledHeight > 0 ? scaledHeight : layerHeight));
        }
    }

    /** The shown size, in pad pixels. */
    protected final void setScaledValue(float width, float height) {
        scaledWidth = width;
        scaledHeight = height;
        updateLayout();
    }

    // ---- public transform ----

    public void setDisplayTimeRange(long startUs, long endUs) {
        // With startUs after endUs no time lies in the range, so the layer never draws.
        displayStartUs = startUs;
        displayEndUs = endUs;
    }

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
        updateLayout();
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setScale(float scale) {
        setScale(scale, scale);
    }

    public void setScale(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
        // Scales from the layer size, not from the size now shown: 640x360 at 0.5 shows 320x180
        // however often this is called.
        setScaledValue(layerWidth * sx, layerHeight * sy);
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setRotate(float degree) {
        rotation = degree;
    }

    public float getRotation() {
        return rotation;
    }

    public void setAlphaPercent(float percent) {
        alphaPercent = percent;
    }

    public void setRedPercent(float percent) {
        redPercent = percent;
    }

    public void setGreenPercent(float percent) {
        greenPercent = percent;
    }

    public void setBluePercent(float percent) {
        bluePercent = percent;
    }
}
