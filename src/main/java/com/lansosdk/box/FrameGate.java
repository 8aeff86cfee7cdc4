/*
 * Checks frame timestamps for one named stream: a pts passes only when it is strictly later than
 * the last accepted one.
 */
package com.lansosdk.box;

/**
 * 帧的时间戳检查: 只让时间戳比上一次通过的更晚的帧通过(重复或倒退的帧不处理).
 */
public final class FrameGate {

    private final String name;
    /**
     * Starting at Long.MIN_VALUE lets the first timestamp through, even zero or a negative one.
     */
    private long lastPtsUs = Long.MIN_VALUE;

    public FrameGate(String name) {
        this.name = name;
    }

    public boolean accept(long ptsUs) {
        if (ptsUs <= lastPtsUs) {
            return false;
        }
        lastPtsUs = ptsUs;
        return true;
    }

    @Override
    public String toString() {
        return "FrameGate " + name + " last:" + lastPtsUs;
    }
}
