package com.lansosdk.box;

/**
 * Draws a texture into an output of its own size, placed, sized, turned and faded as an AE layer
 * asks: position is the centre in output pixels (y from the top), the scale type sets the size.
 */
public class ScaleRenderer {
    public float width;
    public float height;
    public float positionX;
    public float positionY;
    public float alpha = 1.0f;
    public float rotation;
    private final int sourceWidth;
    private final int sourceHeight;
    private final int outWidth;
    private final int outHeight;
    private float anchorX;
    private float anchorY;
    private TransformRenderer transform;

    public ScaleRenderer(int sourceWidth, int sourceHeight, int outWidth, int outHeight) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.width = sourceWidth;
        this.height = sourceHeight;
        this.positionX = outWidth / 2.0f;
        this.positionY = outHeight / 2.0f;
        transform = new TransformRenderer(sourceWidth, sourceHeight, outWidth, outHeight);
        transform.reinitialize();
    }

    /**
     * ORIGINAL keeps the source size, FILL_COMPOSITION stretches to the output,
     * CROP_FILL_COMPOSITION covers it keeping the shape, anything else fits inside it.
     */
    public void setScaleType(LSOScaleType type) {
        float fit = Math.min((float) outWidth / sourceWidth, (float) outHeight / sourceHeight);
        float fill = Math.max((float) outWidth / sourceWidth, (float) outHeight / sourceHeight);
        if (type == LSOScaleType.ORIGINAL) {
            setScaledSize(sourceWidth, sourceHeight);
        } else if (type == LSOScaleType.FILL_COMPOSITION) {
            setScaledSize(outWidth, outHeight);
        } else if (type == LSOScaleType.CROP_FILL_COMPOSITION) {
            setScaledSize(sourceWidth * fill, sourceHeight * fill);
        } else {
            setScaledSize(sourceWidth * fit, sourceHeight * fit);
        }
    }

    public void setScaledSize(float w, float h) {
        width = w;
        height = h;
        transform.setSize(w, h);
        place();
    }

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
        place();
    }

    /** The point of the layer (0..1 of its size, 0.5 the centre) that sits at the position. */
    public void setAnchor(float x, float y) {
        anchorX = x - 0.5f;
        anchorY = y - 0.5f;
        place();
    }

    private void place() {
        transform.setCenter(positionX - anchorX * width, positionY - anchorY * height);
    }

    public void setRotation(float degree) {
        rotation = degree;
        transform.setRotation(degree);
    }

    public void setAlpha(float value) {
        alpha = value;
        // The renderer's "exposure" is the alpha it draws with.
        transform.setExposure(value);
    }

    /** Colours the picture with an ARGB tint (white leaves it as it is). */
    public void setTint(int argb) {
        transform.setBackgroundColor(((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f, (argb & 0xff) / 255f);
    }

    /** Draws the texture; returns the output texture. */
    public int render(int textureId) {
        return transform.renderTexture(textureId);
    }

    public void release() {
        if (transform != null) {
            transform.release();
            transform = null;
        }
    }
}
