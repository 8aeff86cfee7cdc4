/*
 * Tints channels by 1.05, 0.95, 0.85 and lifts them; grey 0.5 becomes 0.605, 0.515, 0.505.
 */
package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "Nashville": washed peach-pink.
 */
public class LanSongIFNashvilleFilter extends LanSongIFFilter {

    public LanSongIFNashvilleFilter(Context context, String name) {
        super(name, "c = c * vec3(1.05, 0.95, 0.85) + vec3(0.08, 0.04, 0.08);");
    }
}
