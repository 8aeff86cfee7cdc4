package com.lansosdk.box;

/**
 * The result of a segmentation: the mask data and its index table.
 */
public class SegmentResult {
    public final int[] segData;
    public final int[] indexLUT;

    public SegmentResult(int[] segData, int[] indexLUT) {
        this.segData = segData;
        this.indexLUT = indexLUT;
    }
}
