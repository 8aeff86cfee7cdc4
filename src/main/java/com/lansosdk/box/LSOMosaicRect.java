package com.lansosdk.box;

/**
 * A mosaic area on a layer: it starts at the given point with the default size and pixelates that
 * part of each frame while the layer shows.
 */
public class LSOMosaicRect {
    private final MosaicFilterPass pass = new MosaicFilterPass();
    private final long durationUs;

    /** Positions are in the layer's content pixels; the filter takes them relative to its size. */
    public LSOMosaicRect(int contentWidth, int contentHeight, float x, float y, long durationUs) {
        this.durationUs = durationUs;
        LSORect rect = getDefaultRect(contentWidth, contentHeight);
        // Only the default size is used; the start point is x, y. E.g. 1280x720 content at 320,
        // 180 gives 0.25, 0.25, 0.5, 0.5. Content sizes must be above 0.
        pass.setMosaicRect(x / contentWidth, y / contentHeight, rect.width / contentWidth,
                rect.height / contentHeight);
        pass.enabled.set(true);
    }

    /** The default mosaic area of a width x height layer: its centre, half of each side. */
    public static LSORect getDefaultRect(int width, int height) {
        return new LSORect(width / 4f, height / 4f, width / 2f, height / 2f);
    }

    /** Draws the mosaic over textureId; past the layer's duration the frame is left as it is. */
    public int drawFrame(int width, int height, int textureId, long timeUs) {
        // A durationUs of 0 or less means no end. A frame exactly at durationUs still gets the
        // mosaic.
        if (durationUs > 0 && timeUs > durationUs) {
            return textureId;
        }
        return pass.drawTexture(width, height, textureId);
    }

    public void release() {
        pass.release();
    }
}
