package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * One filter of a layer's chain: draws the input texture through the filter into a frame buffer
 * of the frame's size and returns that buffer's texture. A disabled filter returns its input.
 */
public class FilterNode {

    public final LanSongFilter filter;
    /**
     * Sized to the last frame; a frame of another size rebuilds it.
     */
    private FilterFramebuffer target;
    private int width;
    private int height;

    public FilterNode(LanSongFilter filter) {
        this.filter = filter;
    }

    /** Starts afresh: the frame buffer is (re)built by the next frame. */
    public void init() {
        // This only drops the frame buffer, and the next render builds a new one with the filter's
        // program.
        release();
    }

    /** Renders textureId (width x height) through the filter; the GL context is current. */
    public int render(int width, int height, int textureId, long ptsUs) {
        if (filter == null || filter.disableFilter) {
            // A null or disabled filter passes the input through and keeps its frame buffer.
            return textureId;
        }
        if (target == null || width != this.width || height != this.height) {
            release();
            this.width = width;
            this.height = height;
            target = new FilterFramebuffer(width, height, width, height);
            // The program is set up only when the buffer is built, not on each frame.
            target.setupProgram(filter);
        }
        target.renderTexture(textureId);
        return target.getTextureId();
    }

    public int apply(int width, int height, int textureId, long ptsUs) {
        return render(width, height, textureId, ptsUs);
    }

    public int drawFrame(int width, int height, int textureId, long ptsUs) {
        return render(width, height, textureId, ptsUs);
    }

    public int process(int width, int height, int textureId, long ptsUs) {
        return render(width, height, textureId, ptsUs);
    }

    public void release() {
        if (target != null) {
            target.release();
            target = null;
        }
    }
}
