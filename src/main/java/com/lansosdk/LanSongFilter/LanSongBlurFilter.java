package com.lansosdk.LanSongFilter;

/**
 * Box blur in two passes (getBlurTime1 across, getBlurTime2 down); the blur factor is the spacing
 * of the nine taps in pixels, 0 leaves the picture sharp. Used whole, the filter is the first pass.
 */
public class LanSongBlurFilter extends BlurPass {

    private static final String BOX_WEIGHT = "1.0 / 9.0";
    private final BlurPass secondPass;

    public LanSongBlurFilter() {
        // Both passes start at 0, so a new filter leaves the picture sharp until setBlurFactor is
        // called.
        super(BOX_WEIGHT, true, 0f);
        secondPass = new BlurPass(BOX_WEIGHT, false, 0f);
    }

    public void setBlurFactor(float factor) {
        // Both passes need the factor, or the blur would run along one axis only.
        super.setBlurFactor(factor);
        secondPass.setBlurFactor(factor);
    }

    public LanSongFilter getBlurTime1() {
        return this;
    }

    public LanSongFilter getBlurTime2() {
        return secondPass;
    }
}
