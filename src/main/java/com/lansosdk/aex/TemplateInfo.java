/*
 * Builds one VideoBody for each image layer that has an asset; text layers and image layers
 * without an asset are skipped. Bodies and slots take them in reverse template order. Assets take
 * them by start time, and each asset refers to the same body object as its slot. The getters hand
 * out the live lists, not copies.
 */
package com.lansosdk.aex;

import com.lansosdk.VLog.LSOVLogAsset;
import com.lansosdk.VLog.VideoBody;
import com.lansosdk.aex.model.layer.AeFrameData;
import com.lansosdk.aex.model.layer.Layer;
import com.lansosdk.aex.model.layer.LayerSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A parsed VLog template: its size, frame rate and duration (milliseconds), one body for each of
 * its image layers, the slots in drawing order (bottom first) and the assets in time order.
 */
public final class TemplateInfo {
    private final int width;
    private final int height;
    private final float frameRate;
    private final long durationMs;
    private final ArrayList<VideoBody> bodies = new ArrayList<>();
    private final List<LayerSlot> slots = new ArrayList<>();
    private final List<LSOVLogAsset> assets = new ArrayList<>();

    public TemplateInfo(int width, int height, float frameRate, long durationMs, List<Layer> layers) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.durationMs = durationMs;

        // These two lists stay parallel: index i in both refers to the same layer.
        final List<Layer> imageLayers = new ArrayList<>();
        final List<VideoBody> made = new ArrayList<>();
        for (Layer layer : layers) {
            if (layer.type == Layer.TYPE_IMAGE && layer.asset != null) {
                imageLayers.add(layer);
                made.add(newBody(layer, width, height));
            }
        }
        // The template lists its top layer first; layers draw in slot order, so the slots go
        // bottom first.
        for (int i = made.size() - 1; i >= 0; i--) {
            bodies.add(made.get(i));
            slots.add(new LayerSlot(made.get(i)));
        }
        // Sorting indices instead of layers keeps the pairing with made. The sort is stable, so
        // equal start times keep template order.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < imageLayers.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Long.compare(imageLayers.get(a).startTimeUs, imageLayers.get(b).startTimeUs);
            }
        });
        for (int i = 0; i < order.size(); i++) {
            Layer layer = imageLayers.get(order.get(i));
            // The asset index is its rank by start time. For example, layers starting at 4 s, 0 s
            // and 2 s give order [1, 2, 0]. Layer 1 then becomes asset 0, and layer 0 becomes
            // asset 2.
            assets.add(new LSOVLogAsset(i, layer.asset.width, layer.asset.height, layer.name,
                    layer.startTimeUs, layer.durationUs, made.get(order.get(i))));
        }
    }

    private static VideoBody newBody(Layer layer, int compWidth, int compHeight) {
        // TemplateParser gives every layer with an asset a style, so for its output the styled
        // constructor is the one used.
        VideoBody body = (layer.style != null) ? new VideoBody(layer.style) : new VideoBody();
        body.imageId = layer.refId;
        body.imageName = layer.name;
        body.imageWidth = layer.asset.width;
        body.imageHeight = layer.asset.height;
        body.inFrame = layer.inFrame;
        body.outFrame = layer.outFrame;
        // This is outFrame minus inFrame. The frames list holds one entry more, the invisible
        // entry at outFrame.
        body.totalFrames = layer.getFrameCount();
        body.startUs = layer.startTimeUs;
        body.durationUs = layer.durationUs;
        body.offsetUs = layer.durationUs;
        body.compWidth = compWidth;
        body.compHeight = compHeight;
        body.speed = 1.0f;
        body.scaleFactor = 1.0f;
        // Adds one entry per frame from inFrame to outFrame inclusive, in frame order.
        for (AeFrameData frame : layer.frames) {
            body.addFrameParam(frame);
        }
        return body;
    }

    public List<LSOVLogAsset> getAssets() {
        return assets;
    }

    /**
     * The live list in slot order, bottom first.
     */
    public ArrayList<VideoBody> getBodies() {
        return bodies;
    }

    public List<LayerSlot> getLayers() {
        return slots;
    }

    /** Milliseconds. */
    public long getDuration() {
        return durationMs;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
