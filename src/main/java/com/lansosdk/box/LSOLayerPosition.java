package com.lansosdk.box;

/**
 * Where a layer is placed in the composition; NONE keeps its position.
 */
public enum LSOLayerPosition {
    /**
     * NONE comes first; the nine placements follow row by row from the top left.
     */
    NONE, LEFT_TOP, TOP, RIGHT_TOP, LEFT, CENTER, RIGHT, LEFT_BOTTOM, BOTTOM, RIGHT_BOTTOM
}
