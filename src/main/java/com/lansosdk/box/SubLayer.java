package com.lansosdk.box;

/**
 * A copy of a drawing-pad layer's picture drawn a second time at its own place and size on the
 * pad (for example a small picture-in-picture): either the layer's source frame or the frame
 * after the layer's filter.
 */
public class SubLayer extends Layer {
    private final boolean useMainFilter;
    private final float[] projection = new float[16];
    private boolean ready;

    SubLayer(int padWidth, int padHeight, int width, int height, boolean useMainFilter) {
        super(padWidth, padHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
        this.useMainFilter = useMainFilter;
        layerWidth = width > 0 ? width : padWidth;
        layerHeight = height > 0 ? height : padHeight;
        renderer = new GlFilterRenderer(new GlVertexBuffer(GlConstants.DEFAULT_SHAPE));
    }

    @Override
    protected int onSetup() {
        MatrixUtils.ortho(projection, 0.0f, padWidth, 0.0f, padHeight);
        return super.onSetup();
    }

    /** Takes this frame's picture from the main layer (GL thread); a sub layer has no time range. */
    final void drawFrom(int sourceTexture, int filteredTexture) {
        if (!ready) {
            setup();
            ready = true;
        }
        setInputTexture(useMainFilter ? filteredTexture : sourceTexture);
        drawLayer(0);
    }

    @Override
    protected void onUpdate() {
        if (isDrawable()) {
            renderer.draw(drawFilter, layerTexture, projection);
        }
    }
}
