package com.lansosdk.LanSongFilter;

/**
 * The beauty filter of the camera's and layers' beauty chain (BeautyFilterChain): skin smoothing
 * and whitening, both scaled by the beauty level.
 */
public class LanSongBeautyAdvanceFilter extends LanSongBeautyWhiteFilter {
}
