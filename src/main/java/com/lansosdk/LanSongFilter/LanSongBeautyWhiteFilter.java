package com.lansosdk.LanSongFilter;

/**
 * Skin smoothing as LanSongBeautyFilter, then whitening: the colour moves a fifth of the way to
 * white at full beauty level.
 */
public class LanSongBeautyWhiteFilter extends LanSongBeautyFilter {

    /** Compiled by GlViewport.createBeautyWhiteProgram. */
    public static final String BEAUTY_WHITE_FRAGMENT_SHADER = SMOOTH
            + "    gl_FragColor = vec4(smoothed + (vec3(1.0) - smoothed) * 0.2 * beautyLevel, color.a);\n"
            + "}\n";

    public LanSongBeautyWhiteFilter() {
        // Example: a smoothed channel of 0.5 at level 1 becomes 0.5 + 0.5 × 0.2 = 0.6.
        super(BEAUTY_WHITE_FRAGMENT_SHADER);
    }
}
