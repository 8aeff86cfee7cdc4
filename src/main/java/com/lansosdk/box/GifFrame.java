package com.lansosdk.box;

/**
 * A decoded GIF frame stored in a file, with its time.
 */
public class GifFrame {
    public final String path;
    /**
     * Time of this frame in microseconds.
     */
    public final long ptsUs;

    public GifFrame(String path, long ptsUs) {
        this.path = path;
        this.ptsUs = ptsUs;
    }
}
