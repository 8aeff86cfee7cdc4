package com.lansosdk.box;

/**
 * Composition aspect ratio, width : height. RATIO_NONE and RATIO_ORIGINAL keep the size of the
 * first asset (their ratio is 0).
 */
public enum LSORatioType {
    RATIO_NONE(0, 0), RATIO_ORIGINAL(0, 0), RATIO_9_16(9, 16), RATIO_16_9(16, 9), RATIO_1_1(1, 1),
    RATIO_4_3(4, 3), RATIO_3_4(3, 4), RATIO_2_1(2, 1), RATIO_235_1(2.35f, 1), RATIO_185_1(1.85f, 1),
    RATIO_4_5(4, 5), RATIO_6_7(6, 7);

    /**
     * Floats so that 2.35 and 1.85 fit. RATIO_NONE and RATIO_ORIGINAL are 0/0, so test for zero
     * before dividing.
     */
    public final float width;
    public final float height;

    LSORatioType(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
