/*
 * Mixes 12% of a warm cream into each pixel, so black lifts to 0.108, 0.096, 0.072.
 */
package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "Valencia": faded warm.
 */
public class LanSongIFValenciaFilter extends LanSongIFFilter {

    public LanSongIFValenciaFilter(Context context, String name) {
        super(name, "c = mix(c, vec3(0.9, 0.8, 0.6), 0.12);");
    }
}
