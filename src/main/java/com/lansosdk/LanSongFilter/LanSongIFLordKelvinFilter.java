/*
 * Boosts red 15%, cuts blue to 80% and adds warmth; grey 0.5 becomes 0.625, 0.52, 0.4.
 */
package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "LordKelvin": strongly orange-warm.
 */
public class LanSongIFLordKelvinFilter extends LanSongIFFilter {

    public LanSongIFLordKelvinFilter(Context context, String name) {
        super(name, "c = c * vec3(1.15, 1.0, 0.8) + vec3(0.05, 0.02, 0.0);");
    }
}
