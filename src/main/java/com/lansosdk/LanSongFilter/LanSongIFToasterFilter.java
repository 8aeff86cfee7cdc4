/*
 * Adds contrast and a red shift, then darkens by vig; central grey 0.5 becomes 0.6, 0.5, 0.45.
 */
package com.lansosdk.LanSongFilter;

import android.content.Context;

/**
 * Colour look "Toaster": burnt warm centre.
 */
public class LanSongIFToasterFilter extends LanSongIFFilter {

    public LanSongIFToasterFilter(Context context, String name) {
        super(name, "c = ((c - 0.5) * 1.1 + 0.5 + vec3(0.1, 0.0, -0.05)) * vig;");
    }
}
