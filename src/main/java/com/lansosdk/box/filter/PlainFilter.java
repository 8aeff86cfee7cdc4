package com.lansosdk.box.filter;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * A pass-through stage over a 2D texture.
 */
public class PlainFilter extends LanSongFilter {

    /**
     * FilterRenderer picks its texture target from this; TextureFilter overrides it.
     */
    TextureType getTextureType() {
        return TextureType.TEXTURE_2D;
    }
}
