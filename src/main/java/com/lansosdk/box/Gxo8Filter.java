package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * A filter drawn with the engine's built-in program LayerShader.gxo8() (FilterFramebuffer picks
 * it by this type).
 */
public class Gxo8Filter extends LanSongFilter {
}
