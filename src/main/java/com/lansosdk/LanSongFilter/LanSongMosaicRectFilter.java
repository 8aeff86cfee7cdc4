/*
 * Pixelates a rectangle of the frame. Both the rectangle and the block size are uniforms queued
 * for the next draw. The block size is derived from pixelWidth and the output size, so it is set
 * when the size changes or pixelWidth changes once a size is known.
 */
package com.lansosdk.LanSongFilter;

/**
 * Pixelates a rectangle of the picture (x, y, width, height in 0..1 of the frame) into square
 * blocks pixelWidth pixels wide.
 */
public class LanSongMosaicRectFilter extends LanSongFilter {

    /**
     * Inside the inclusive rectangle, uv snaps to its block centre. With pixelWidth 20 at width
     * 720 the block is 0.0278, and x 0.1 gives floor(3.6) = 3, then 3.5 × 0.0278 ≈ 0.0972.
     */
    public static final String MOSAIC_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform highp vec4 mosaicRect;\n"
            + "uniform highp vec2 blockSize;\n"
            + "void main() {\n"
            + "    highp vec2 uv = textureCoordinate;\n"
            + "    if (all(greaterThanEqual(uv, mosaicRect.xy)) && all(lessThanEqual(uv, mosaicRect.xy + mosaicRect.zw))) {\n"
            + "        uv = (floor(uv / blockSize) + 0.5) * blockSize;\n"
            + "    }\n"
            + "    gl_FragColor = texture2D(inputImageTexture, uv);\n"
            + "}\n";

    private float pixelWidth = 20.0f;
    private final float[] rect = {0f, 0f, 1f, 1f};

    public LanSongMosaicRectFilter() {
        super(NO_FILTER_VERTEX_SHADER, MOSAIC_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        // Queues the stored rectangle again for the new program; blockSize follows at the first
        // size change, since init resets the size to 0.
        setMosaicRect(rect[0], rect[1], rect[2], rect[3]);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Tested before super records the size; a zero width or height is skipped to avoid
        // dividing by zero.
        if (isNewSize(width, height) && width > 0 && height > 0) {
            setFloatVec2("blockSize", pixelWidth / width, pixelWidth / height);
        }
        super.onOutputSizeChanged(width, height);
    }

    public float getPixelWidth() {
        return pixelWidth;
    }

    public void setPixelWidth(float pixelWidth) {
        this.pixelWidth = pixelWidth;
        // Before any size is known, only the width is stored; the first size change then uses it.
        if (outputWidth > 0 && outputHeight > 0) {
            setFloatVec2("blockSize", pixelWidth / outputWidth, pixelWidth / outputHeight);
        }
    }

    public void setMosaicRect(float x, float y, float width, float height) {
        rect[0] = x;
        rect[1] = y;
        rect[2] = width;
        rect[3] = height;
        // A fresh array goes to the queued task, so later edits to rect cannot change a value
        // already waiting to be drawn.
        setFloatVec4("mosaicRect", new float[]{x, y, width, height});
    }
}
