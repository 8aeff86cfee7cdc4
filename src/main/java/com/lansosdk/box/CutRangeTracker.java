/*
 * Maps time elapsed on a layer to a position in the audio file inside a cut range that is clamped
 * to the file's duration, wrapping round the range when looping. setRange raises rangeChanged and
 * seekRequested, which the reader clears, and mapTime raises seekRequested again at the start of
 * each new loop round.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 音频的截取区间: 把图层上经过的时间换算为音频文件中的位置.
 */
public class CutRangeTracker {

    /** 区间改变后为true, 由使用者清除. */
    public final AtomicBoolean rangeChanged = new AtomicBoolean(false);
    /** 区间改变后需要重新定位, 由使用者清除. */
    public final AtomicBoolean seekRequested = new AtomicBoolean(false);

    private final long durationUs;
    private volatile long startUs;
    private volatile long endUs;
    private volatile boolean looping;
    private volatile boolean muted;
    /**
     * Index of the loop round mapTime last returned a position for; -1 until the first call, so
     * the first round requests no seek.
     */
    private long lastCycle = -1;

    public CutRangeTracker(long durationUs) {
        this.durationUs = durationUs;
        this.startUs = 0;
        this.endUs = durationUs;
    }

    /** 截取区间, 限制在文件的时长内. */
    public void setRange(long start, long end) {
        start = Math.max(0, start);
        // An end of 0 or less, or one past the file, selects the file's end: with a duration of
        // 10_000_000, setRange(2_000_000, 0) gives 2_000_000..10_000_000.
        end = end <= 0 || end > durationUs ? durationUs : end;
        // An empty or inverted range, or one equal to the current range, is ignored and raises no
        // flag.
        if (end > start && (start != startUs || end != endUs)) {
            startUs = start;
            endUs = end;
            rangeChanged.set(true);
            seekRequested.set(true);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public long getStartUs() {
        return startUs;
    }

    public long getEndUs() {
        return endUs;
    }

    public long getStart() {
        return startUs;
    }

    public long getEnd() {
        return endUs;
    }

    /**
     * 图层上经过了elapsedUs时, 音频文件中的位置.
     * @return 静音, 还没开始, 或不循环时已经播完, 返回-1
     */
    public long mapTime(long elapsedUs) {
        long length = endUs - startUs;
        if (muted || elapsedUs < 0 || length <= 0) {
            return -1;
        }
        // With a range of 1_000_000..4_000_000 (length 3_000_000), elapsed 7_000_000 is round 2,
        // which maps to 1_000_000 + 1_000_000 = 2_000_000 when looping and to -1 when not.
        long cycle = elapsedUs / length;
        if (cycle > 0 && !looping) {
            return -1;
        }
        if (cycle != lastCycle) {
            // a new round of the loop reads from the start of the range again
            if (lastCycle >= 0) {
                seekRequested.set(true);
            }
            lastCycle = cycle;
        }
        return startUs + elapsedUs % length;
    }

    public long getPlayPosition(long elapsedUs) {
        return mapTime(elapsedUs);
    }
}
