package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "Inkwell": black and white.
 */
public class LanSongIFInkwellFilter extends LanSongIFFilter {

    public LanSongIFInkwellFilter(Context context, String name) {
        // Example: pure red becomes a grey of 0.299, its luma weight.
        super(name, "c = vec3(luma);");
    }
}
