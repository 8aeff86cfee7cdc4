/*
 * Immutable start and end; nothing checks that start comes before end.
 */
package com.lansosdk.box;

/**
 * A time range, in microseconds.
 */
public class LSOTimeRange {
    public final long startUs;
    public final long endUs;

    public LSOTimeRange(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
    }
}
