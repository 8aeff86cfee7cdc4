package com.lansosdk.box;

/**
 * One cache file of frames: its path, the time of its first frame and that frame's index.
 */
public class CacheSegment {
    public final String path;
    public final long timeUs;
    /**
     * Frames in this file are counted on from this index.
     */
    public final int baseIndex;

    public CacheSegment(String path, long timeUs, int baseIndex) {
        this.path = path;
        this.timeUs = timeUs;
        this.baseIndex = baseIndex;
    }
}
