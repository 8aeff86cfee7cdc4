/*
 * Tests CompositionTimer against Robolectric's shadow clock, which advanceMs moves without real
 * waiting. getTimeUs reports composition time in microseconds. The tests check that reset starts
 * at zero, pause freezes the clock, reaching the duration clamps it and sets completed, and seekTo
 * moves it and clears completed. With looping, time wraps at the duration and completed stays
 * false.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The composition clock the players draw by: running, pausing, seeking, ending, looping. */
@RunWith(RobolectricTestRunner.class)
public class CompositionTimerTest {

    private static void advanceMs(long ms) {
        // Only the shadow SystemClock moves; 1 ms of it is 1000 us of composition time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    @Test
    public void runsFromZeroAndHoldsWhilePaused() {
        CompositionTimer timer = new CompositionTimer();
        timer.setDurationUs(10_000_000);
        timer.reset();
        advanceMs(1500);
        assertEquals(1_500_000, timer.getTimeUs());

        timer.setPaused(true);
        advanceMs(2000);
        // The 2 s spent paused is not counted; after resuming, 500 ms more gives 1.5 + 0.5 = 2 s.
        assertEquals(1_500_000, timer.getTimeUs());

        timer.setPaused(false);
        advanceMs(500);
        assertEquals(2_000_000, timer.getTimeUs());
    }

    @Test
    public void seekMovesTheClockAndClearsTheEnd() {
        CompositionTimer timer = new CompositionTimer();
        timer.setDurationUs(3_000_000);
        timer.reset();
        advanceMs(4000);
        // 4 s on a 3 s composition stops at 3 s and marks it completed.
        assertEquals(3_000_000, timer.getTimeUs());
        assertTrue(timer.completed.get());

        timer.seekTo(1_000_000);
        assertFalse(timer.completed.get());
        advanceMs(250);
        assertEquals(1_250_000, timer.getTimeUs());

        timer.setPaused(true);
        timer.seekTo(2_000_000);
        advanceMs(1000);
        // A seek while paused sets the time, and the clock stays frozen there.
        assertEquals(2_000_000, timer.getTimeUs());
    }

    @Test
    public void loopingWrapsAtTheDurationAndNeverCompletes() {
        CompositionTimer timer = new CompositionTimer();
        timer.setDurationUs(2_000_000);
        timer.setLooping(true);
        timer.reset();
        advanceMs(2500);
        // Worked wrap: 2.5 s on a 2 s loop gives 0.5 s, and 1 s more gives 1.5 s.
        assertEquals(500_000, timer.getTimeUs());
        assertFalse(timer.completed.get());
        advanceMs(1000);
        assertEquals(1_500_000, timer.getTimeUs());
    }
}
