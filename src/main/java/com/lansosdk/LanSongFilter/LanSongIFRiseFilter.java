package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "Rise": a soft warm glow.
 */
public class LanSongIFRiseFilter extends LanSongIFFilter {

    public LanSongIFRiseFilter(Context context, String name) {
        // Example: a grey of 0.5 becomes about 0.6, 0.59, 0.56.
        super(name, "c = mix(c, vec3(1.0, 0.9, 0.75), 0.15) * 1.05;");
    }
}
