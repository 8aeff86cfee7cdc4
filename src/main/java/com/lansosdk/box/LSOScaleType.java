package com.lansosdk.box;

/**
 * How a layer is sized in the composition: NONE and ORIGINAL keep the source size,
 * FILL_COMPOSITION stretches to it, CROP_FILL_COMPOSITION covers it keeping the ratio,
 * VIDEO_SCALE_TYPE fits inside it keeping the ratio.
 */
public enum LSOScaleType {
    NONE, ORIGINAL, FILL_COMPOSITION, CROP_FILL_COMPOSITION, VIDEO_SCALE_TYPE
}
