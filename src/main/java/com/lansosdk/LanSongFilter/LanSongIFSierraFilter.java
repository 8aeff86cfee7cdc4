package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "Sierra": faded and soft.
 */
public class LanSongIFSierraFilter extends LanSongIFFilter {

    public LanSongIFSierraFilter(Context context, String name) {
        // Example: black becomes 0.11, 0.1, 0.09, so shadows never reach full black.
        super(name, "c = mix(c, vec3(0.55, 0.5, 0.45), 0.2);");
    }
}
