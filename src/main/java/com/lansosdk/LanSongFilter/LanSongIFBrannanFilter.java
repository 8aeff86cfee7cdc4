package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "Brannan": metallic: less colour, more contrast.
 */
public class LanSongIFBrannanFilter extends LanSongIFFilter {

    public LanSongIFBrannanFilter(Context context, String name) {
        // Example: a grey of 0.7 becomes (0.7 - 0.5) × 1.25 + 0.5 = 0.75.
        super(name, "c = (mix(vec3(luma), c, 0.7) - 0.5) * 1.25 + 0.5;");
    }
}
