package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "Walden": washed-out yellow, brighter.
 */
public class LanSongIFWaldenFilter extends LanSongIFFilter {

    public LanSongIFWaldenFilter(Context context, String name) {
        // Example: a grey of 0.5 becomes 0.6, 0.6, 0.53.
        super(name, "c = c * 1.1 + vec3(0.05, 0.05, -0.02);");
    }
}
