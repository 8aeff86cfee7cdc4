package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "Earlybird": warm sepia fade with dark corners.
 */
public class LanSongIFEarlybirdFilter extends LanSongIFFilter {

    public LanSongIFEarlybirdFilter(Context context, String name) {
        // Example: white in the centre becomes about 1.05, 0.94, 0.83, with red clamped to 1.
        super(name, "c = mix(c, vec3(luma * 1.07, luma * 0.74, luma * 0.43) + 0.08, 0.35) * vig;");
    }
}
