package com.lansosdk.box;

/**
 * One cache file of frames: its path, the time of its first frame and that frame's index.
 */
public class CacheSegment {
    public final String path;
    public final long ptsUs;
    public final int baseIndex;

    public CacheSegment(String path, long ptsUs, int baseIndex) {
        this.path = path;
        this.ptsUs = ptsUs;
        this.baseIndex = baseIndex;
    }
}
