/*
 * Holds one frame's timestamp and duration in microseconds with a validity flag.
 */
package com.lansosdk.box;

final class FrameTiming {
    long ptsUs;
    long durationUs;
    boolean valid;
}
