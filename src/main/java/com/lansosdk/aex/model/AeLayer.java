package com.lansosdk.aex.model;

import android.graphics.Bitmap;

import com.lansosdk.aex.LSOAexOption;
import com.lansosdk.aex.model.layer.Layer;
import com.lansosdk.box.AudioSource2;
import com.lansosdk.box.BitmapAsset;

/**
 * A template layer that the user may replace: a picture or video for an image layer, a text or a
 * bitmap for a text layer. What it then shows is read by the renderer through the base class.
 */
public final class AeLayer extends com.lansosdk.aex.layer.AeLayer {
    private final TextStyle style;
    private volatile boolean replaced = false;

    public AeLayer(Layer layer) {
        super(layer);
        style = layer.style;
    }

    public boolean isReplaced() {
        return replaced;
    }

    public void updateBitmap(BitmapAsset asset, LSOAexOption option) {
        setContent(asset, null, option);
        // replaced is set after the content, so anyone who sees it true also finds the new
        // content.
        replaced = true;
    }

    public void updateVideo(AudioSource2 source, LSOAexOption option) {
        setContent(null, source, option);
        replaced = true;
    }

    /** Draws the text in the layer's own style; a layer without a style is left as it is. */
    public void updateText(String text) {
        if (style != null) {
            setPendingBitmap(style.drawText(text));
            replaced = true;
        }
    }

    public void updateTextBitmap(Bitmap bmp) {
        setPendingBitmap(bmp);
        replaced = true;
    }

    /** Drops the replacing picture or video; the layer shows its own bitmap again. */
    public void releaseResource() {
        // Nulls both sources and marks a change for the renderer. The option is left as it was.
        setContent(null, null, null);
        replaced = false;
    }

    public void release() {
        releaseResource();
        stop();
        // The bitmap is recycled last, after the content is dropped and the video stopped. After
        // this the layer has no bitmap of its own.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
