package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "Hefe": warm, saturated, contrasty, dark corners.
 */
public class LanSongIFHefeFilter extends LanSongIFFilter {

    public LanSongIFHefeFilter(Context context, String name) {
        // Example: a grey of 0.5 in the centre becomes 0.54, 0.51, 0.47.
        super(name, "c = ((mix(vec3(luma), c, 1.2) - 0.5) * 1.2 + 0.5 + vec3(0.04, 0.01, -0.03)) * vig;");
    }
}
