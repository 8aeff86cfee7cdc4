package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "Hudson": cool and crisp: more contrast, bluer.
 */
public class LanSongIFHudsonFilter extends LanSongIFFilter {

    public LanSongIFHudsonFilter(Context context, String name) {
        // Example: a mid grey of 0.5 becomes 0.47, 0.5, 0.56, a blue tint.
        super(name, "c = (c - 0.5) * 1.15 + 0.5 + vec3(-0.03, 0.0, 0.06);");
    }
}
