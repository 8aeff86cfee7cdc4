package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * A filter drawn with the engine's built-in program LayerShader.vxo1() (FilterFramebuffer picks
 * it by this type).
 */
public class Vxo1Filter extends LanSongFilter {
}
