/*
 * Reports whether calls arrive less than 100 ms of wall time apart.
 */
package com.lansosdk.box;

final class ThrottleTimer {
    private long startTs = -1;
    private long lastTickMs = -1;

    /**
     * The first call records present and returns true. Later calls return whether under 100 ms
     * passed since the previous call, and reset the tick on every call.
     */
    public final boolean isWithinInterval(long present) {
        boolean arrived = false;
        if (lastTickMs == -1) {
            startTs = present;
            lastTickMs = MediaUtils.currentTimeMs();
            arrived = true;
        } else {
            long diffMs = MediaUtils.currentTimeMs() - lastTickMs;
            lastTickMs = MediaUtils.currentTimeMs();
            arrived = diffMs < 100;
        }
        return arrived;
    }

    public ThrottleTimer() {
    }
}
