package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "Lomofi": saturated and contrasty with dark corners.
 */
public class LanSongIFLomofiFilter extends LanSongIFFilter {

    public LanSongIFLomofiFilter(Context context, String name) {
        // Example: a grey of 0.6 in the centre becomes (0.6 - 0.5) × 1.3 + 0.5 = 0.63.
        super(name, "c = (mix(vec3(luma), c, 1.3) - 0.5) * 1.3 + 0.5; c *= vig;");
    }
}
