package com.lansosdk.aex.model.layer;

import com.lansosdk.aex.model.ImageAsset;
import com.lansosdk.aex.model.TextStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * One layer of a parsed template: its kind, the frames it is shown in and its transform at each
 * of them. Frames count from the start of the template.
 */
public final class Layer {
    /**
     * These are the values of the template's "ty" field for picture and text layers.
     */
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_TEXT = 5;

    public String name;
    public int type;
    public String refId;
    /** First frame shown, and the frame after the last one shown. */
    public int inFrame;
    public int outFrame;
    public long startTimeUs;
    public long durationUs;
    public ImageAsset asset;
    public TextStyle style;
    /** One entry for each frame from inFrame to outFrame; the entry at outFrame is invisible. */
    public final List<AeFrameData> frames = new ArrayList<>();

    /**
     * This is 0 for a layer clamped to no frames. frames then still holds the one invisible entry.
     */
    public int getFrameCount() {
        return outFrame - inFrame;
    }

    public String describe(String prefix) {
        return prefix + name + " type:" + type + " frames:" + inFrame + "-" + outFrame + "\n";
    }
}
