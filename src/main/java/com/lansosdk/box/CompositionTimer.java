package com.lansosdk.box;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The composition's play clock: runs on the wall clock while not paused, starts at 0, stops
 * (or wraps, when looping) at the composition duration, and can be moved with seekTo.
 */
public class CompositionTimer {
    /** Set once the clock has reached the duration without looping; a seek clears it. */
    public final AtomicBoolean completed = new AtomicBoolean(false);

    /**
     * Long.MAX_VALUE means there is no end until setDurationUs is given a positive value.
     */
    private long durationUs = Long.MAX_VALUE;
    private long baseUs = 0;
    /**
     * This is -1 while paused, and the time is then just baseUs.
     */
    private long startedAtUs = -1;
    /**
     * The clock starts paused; reset() or setPaused(false) starts it.
     */
    private boolean paused = true;
    private boolean looping = false;

    /**
     * This clock is monotonic since boot and counts deep sleep, so changing the device clock does
     * not move it.
     */
    private static long nowUs() {
        return SystemClock.elapsedRealtimeNanos() / 1000L;
    }

    /** Restarts the clock: running from 0, not completed. */
    public synchronized void reset() {
        baseUs = 0;
        startedAtUs = nowUs();
        paused = false;
        completed.set(false);
    }

    public synchronized void setDurationUs(long us) {
        // Zero or a negative value means unbounded, so the clock never wraps or completes.
        durationUs = us > 0 ? us : Long.MAX_VALUE;
    }

    public synchronized void setLooping(boolean loop) {
        looping = loop;
    }

    public synchronized void setPaused(boolean pause) {
        if (pause == paused) {
            return;
        }
        if (pause) {
            // The running time is folded into baseUs before stopping, so pausing keeps the
            // position.
            baseUs = getTimeUs();
            startedAtUs = -1;
        } else {
            startedAtUs = nowUs();
        }
        paused = pause;
    }

    public synchronized void seekTo(long timeUs) {
        // The time is clamped to 0..duration; seeking to the end without looping marks the clock
        // completed.
        baseUs = Math.max(0, Math.min(timeUs, durationUs));
        startedAtUs = paused ? -1 : nowUs();
        completed.set(baseUs >= durationUs && !looping);
    }

    /** The composition time now; at the end it wraps to 0 when looping, else it holds there. */
    public synchronized long getTimeUs() {
        long t = baseUs;
        if (startedAtUs >= 0) {
            t += nowUs() - startedAtUs;
        }
        if (t >= durationUs) {
            if (looping) {
                // For example, a 10 s duration with 23 s elapsed gives 3 s, and the clock restarts
                // from there, so reading the time also changes state.
                t = t % durationUs;
                baseUs = t;
                startedAtUs = paused ? -1 : nowUs();
            } else {
                t = durationUs;
                completed.set(true);
            }
        }
        return t;
    }
}
