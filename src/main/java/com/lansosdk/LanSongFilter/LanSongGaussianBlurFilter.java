package com.lansosdk.LanSongFilter;

/**
 * Gaussian blur (sigma of two taps) in two passes, getBlurBody1 across and getBlurBody2 down.
 * Used whole, the filter is the first pass.
 */
public class LanSongGaussianBlurFilter extends BlurPass {

    /**
     * exp(-i²/8) is a Gaussian with sigma 2; 4.8976 is about the sum of the nine weights, so they
     * add up to about 1.
     */
    private static final String GAUSSIAN_WEIGHT = "exp(-float(i * i) / 8.0) / 4.8976";
    private final BlurPass secondPass;

    public LanSongGaussianBlurFilter() {
        super(GAUSSIAN_WEIGHT, true, 1.0f);
        secondPass = new BlurPass(GAUSSIAN_WEIGHT, false, 1.0f);
    }

    public LanSongFilter getBlurBody1() {
        return this;
    }

    public LanSongFilter getBlurBody2() {
        return secondPass;
    }
}
