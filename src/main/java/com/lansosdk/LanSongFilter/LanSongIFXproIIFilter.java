package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "XproII": cross-processed: strong contrast, yellow highlights, blue shadows, dark corners.
 */
public class LanSongIFXproIIFilter extends LanSongIFFilter {

    public LanSongIFXproIIFilter(Context context, String name) {
        // Example: a grey of 0.5 in the centre becomes 0.525, 0.5, 0.5.
        super(name, "c = (c - 0.5) * 1.3 + 0.5; c = vec3(c.r * 1.05, c.g, c.b * 0.8 + 0.1) * vig;");
    }
}
