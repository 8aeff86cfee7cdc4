package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "Amaro": brighter, lifted shadows, a little warm.
 */
public class LanSongIFAmaroFilter extends LanSongIFFilter {

    public LanSongIFAmaroFilter(Context context, String name) {
        // Example: red 0.5 becomes 0.59; red 0.9 gives 1.03, clamped to 1.
        super(name, "c = c * 1.1 + vec3(0.04, 0.02, 0.0);");
    }
}
