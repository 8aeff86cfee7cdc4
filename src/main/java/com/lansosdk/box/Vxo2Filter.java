package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * A filter drawn with the engine's built-in program LayerShader.vxo2() (FilterFramebuffer picks
 * it by this type).
 */
public class Vxo2Filter extends LanSongFilter {
}
