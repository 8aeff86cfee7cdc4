/*
 * Turns parsed layers into one AeLayer each, kept in template order. A layer is shown when it is
 * an image layer with an asset or a text layer with a style. Shown layers go, in reverse, into the
 * media layers, which draw bottom first. They also go, by start time, into the replaceable images
 * and texts. Every list holds the same AeLayer instances, so release frees what all of them refer
 * to.
 */
package com.lansosdk.aex;

import com.lansosdk.aex.model.AeLayer;
import com.lansosdk.aex.model.layer.Layer;
import com.lansosdk.aex.model.layer.MediaLayerData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A parsed AEX template: one AeLayer for each layer, the replaceable images and texts in time
 * order, and the image and text layers to draw, bottom first. The duration is in milliseconds.
 */
public final class AexTemplate {
    private final float frameRate;
    private final long durationMs;
    private final ArrayList<AeLayer> layers = new ArrayList<>();
    private final ArrayList<AeLayer> imageLayers = new ArrayList<>();
    private final List<LSOAexImage> images = new ArrayList<>();
    private final List<LSOAexText> texts = new ArrayList<>();
    private final List<MediaLayerData> mediaLayers = new ArrayList<>();

    public AexTemplate(float frameRate, long durationMs, List<Layer> parsed) {
        this.frameRate = frameRate;
        this.durationMs = durationMs;

        List<Layer> sorted = new ArrayList<>(parsed);
        // Collections.sort is stable, so layers with equal start times keep template order.
        Collections.sort(sorted, new Comparator<Layer>() {
            @Override
            public int compare(Layer a, Layer b) {
                return Long.compare(a.startTimeUs, b.startTimeUs);
            }
        });
        List<AeLayer> made = new ArrayList<>();
        // made stays index-aligned with parsed; the reverse loop and the lookup below both rely on
        // that.
        for (Layer layer : parsed) {
            made.add(new AeLayer(layer));
        }
        for (int i = made.size() - 1; i >= 0; i--) {
            if (isShown(parsed.get(i))) {
                mediaLayers.add(new MediaLayerData(made.get(i)));
            }
        }
        for (Layer layer : sorted) {
            if (!isShown(layer)) {
                continue;
            }
            // Layer does not override equals, so indexOf finds this very instance and its matching
            // AeLayer.
            AeLayer ae = made.get(parsed.indexOf(layer));
            if (layer.type == Layer.TYPE_IMAGE) {
                // The index is the list size before adding, so it numbers images by start time.
                // For example, layers starting at 2 s and 0 s get indices 1 and 0.
                images.add(new LSOAexImage(images.size(), layer.asset.width, layer.asset.height, layer.refId,
                        layer.startTimeUs, layer.durationUs, ae));
                imageLayers.add(ae);
            } else {
                texts.add(new LSOAexText(texts.size(), layer.startTimeUs, layer.style, layer.durationUs, ae));
            }
        }
        layers.addAll(made);
    }

    private static boolean isShown(Layer layer) {
        return (layer.type == Layer.TYPE_IMAGE && layer.asset != null)
                || (layer.type == Layer.TYPE_TEXT && layer.style != null);
    }

    /** Milliseconds. */
    public long getDuration() {
        return durationMs;
    }

    public float getFrameRate() {
        return frameRate;
    }

    /** The replaceable image layers, in the order of their start times. */
    public ArrayList<AeLayer> getAeLayers() {
        return imageLayers;
    }

    /** Every layer, top first as the template lists them. */
    public ArrayList<com.lansosdk.aex.layer.AeLayer> getLayers() {
        // A copy, so a caller changing the list leaves the template's own list untouched.
        return new ArrayList<com.lansosdk.aex.layer.AeLayer>(layers);
    }

    public List<MediaLayerData> getMediaLayers() {
        return mediaLayers;
    }

    public List<LSOAexImage> getImages() {
        return images;
    }

    public List<LSOAexText> getTexts() {
        return texts;
    }

    /**
     * Covers every layer, including the ones that are not shown.
     */
    public void release() {
        for (AeLayer layer : layers) {
            layer.release();
        }
    }
}
