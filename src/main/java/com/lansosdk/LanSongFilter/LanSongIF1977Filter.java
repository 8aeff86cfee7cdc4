/*
 * Scales each channel to 0.9 and adds 0.12, 0.03, 0.06; 0.5 red becomes 0.57.
 */
package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "1977": pink-red fade.
 */
public class LanSongIF1977Filter extends LanSongIFFilter {

    public LanSongIF1977Filter(Context context, String name) {
        super(name, "c = c * 0.9 + vec3(0.12, 0.03, 0.06);");
    }
}
