package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A background drawn behind a layer (a blurred copy of it, or a picture): its input texture goes
 * through its filters and is placed in the view at the size its scale type gives, then drawn
 * into the target that is bound.
 */
public abstract class BaseFilterLayer {
    protected final int layerType;
    private int sourceWidth;
    private int sourceHeight;
    private int viewWidth;
    private int viewHeight;
    private float width;
    private float height;
    private int inputTextureId = -1;
    private int outputTextureId = -1;
    private final List<FilterNode> filters = new ArrayList<>();
    private TransformRenderer transform;
    private FrameBuffer4 output;

    protected BaseFilterLayer(int type) {
        this.layerType = type;
    }

    protected final void setOriginalInfo(String path, int width, int height, long durationUs) {
        setSourceSize(width, height);
    }

    /** A new source size rebuilds the transform at the next initialize. */
    protected final void setSourceSize(int w, int h) {
        // Only a real change drops the transform and output; setting the same size again keeps the
        // built GL objects.
        if (w != sourceWidth || h != sourceHeight) {
            sourceWidth = w;
            sourceHeight = h;
            releaseTransform();
        }
    }

    protected final void setViewSize(int viewW, int viewH, int contentW, int contentH) {
        if (viewW != viewWidth || viewH != viewHeight) {
            viewWidth = viewW;
            viewHeight = viewH;
            releaseTransform();
        }
    }

    protected final int getViewWidth() {
        return viewWidth;
    }

    protected final int getViewHeight() {
        return viewHeight;
    }

    /** Hook run when the layer is (re)made ready; nothing by default. */
    protected void onPrepare() {
    }

    /** Builds the GL side for the current sizes (GL thread). */
    protected int initialize() {
        buildTransform();
        return 0;
    }

    /** (Re)builds the placement after a size change. */
    private void buildTransform() {
        // Built lazily, and only once source and view sizes are all positive; until then
        // prepareFrame returns without drawing. A size given earlier through setSize is applied to
        // the new transform below.
        if (transform == null && sourceWidth > 0 && sourceHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            transform = new TransformRenderer(sourceWidth, sourceHeight, viewWidth, viewHeight);
            transform.reinitialize();
            output = new FrameBuffer4();
            output.setSize(viewWidth, viewHeight);
            if (width > 0 && height > 0) {
                transform.setSize(width, height);
            }
        }
    }

    private void releaseTransform() {
        if (transform != null) {
            transform.release();
            transform = null;
        }
        if (output != null) {
            output.release();
            output = null;
        }
    }

    protected final void addFilter(LanSongFilter filter) {
        filters.add(new FilterNode(filter));
    }

    /** Shown size in the view, in pixels. */
    protected final void setSize(float w, float h) {
        width = w;
        height = h;
        if (transform != null) {
            transform.setSize(w, h);
        }
    }

    /**
     * CROP_FILL_COMPOSITION covers the whole view keeping the source's shape (cutting what sticks
     * out); any other type shows the source at its own size.
     */
    protected final void setScaleType(LSOScaleType type) {
        // A scale type set before the source size is known is dropped, not kept for later.
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            return;
        }
        if (type == LSOScaleType.CROP_FILL_COMPOSITION) {
            // For example, a 1280x720 source in a 720x1280 view gives max(0.5625, 1.778) = 1.778,
            // so 2276x1280: full height, with the sides cut.
            float scale = Math.max((float) viewWidth / sourceWidth, (float) viewHeight / sourceHeight);
            setSize(sourceWidth * scale, sourceHeight * scale);
        } else {
            setSize(sourceWidth, sourceHeight);
        }
    }

    protected final void setTextureId(int textureId) {
        inputTextureId = textureId;
    }

    /** Runs the input through the filters and the placement (GL thread). */
    protected void prepareFrame() {
        buildTransform();
        // -1 means no input texture has been set yet.
        if (transform == null || inputTextureId == -1) {
            return;
        }
        int tex = inputTextureId;
        for (FilterNode node : filters) {
            // Each filter takes the previous one's output, and all of them run at the source size,
            // not the view size.
            tex = node.drawFrame(sourceWidth, sourceHeight, tex, 0);
        }
        outputTextureId = transform.renderTexture(tex);
    }

    /** Hook after the frame is drawn. */
    protected void endFrame() {
    }

    /** Draws the prepared frame into the bound target (GL thread). */
    protected final void drawFrame() {
        if (output != null && outputTextureId != -1) {
            output.draw(outputTextureId);
        }
        // Runs even when nothing was drawn this frame.
        endFrame();
    }

    protected void release() {
        releaseTransform();
        for (FilterNode node : filters) {
            node.release();
        }
        // Filters are dropped as well, so they must be added again before the layer is reused.
        filters.clear();
        inputTextureId = -1;
        outputTextureId = -1;
    }
}
