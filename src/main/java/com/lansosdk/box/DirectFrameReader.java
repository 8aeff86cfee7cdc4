/*
 * Supplies raw frame bytes by time, with their size and duration, in place of a decoder.
 */
package com.lansosdk.box;

/**
 * 直接给出帧数据的来源(代替解码), 由RenderSource.setOptions交给ConvertMeta.
 */
public interface DirectFrameReader {

    /** 把timeUs时的帧填到buffer中, 没有这一帧时返回false. */
    boolean readFrame(byte[] buffer, long timeUs);

    int getWidth();

    int getHeight();

    long getDurationUs();

    void release();
}
