package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "Sutro": dark purple-brown with strong dark corners.
 */
public class LanSongIFSutroFilter extends LanSongIFFilter {

    public LanSongIFSutroFilter(Context context, String name) {
        // vig is applied twice, so the corners fall to about 0.3 of the graded colour.
        super(name, "c = (c * 0.85 + vec3(0.03, 0.0, 0.02)) * vig * vig;");
    }
}
