/*
 * Checks FrameTimer against the shared TimeKeeper singleton. The playback position is set in
 * microseconds, while the timer's start is in milliseconds. The @After method resets the singleton
 * so later tests do not inherit a position.
 */
package com.obnevex.vizmato.videoEffect;

import static org.junit.Assert.assertEquals;

import app.audio.TimeKeeper;

import org.junit.After;
import org.junit.Test;

/**
 * Effect timers run on the playback clock: the player hands TimeKeeper its position in
 * millionths of a second, and a filter starts its timer at the time it was prepared.
 */
public class FrameTimerTest {

    @After
    public void clearPlaybackTime() {
        TimeKeeper.getInstance().setStartTimeMillis(-1);
    }

    @Test
    public void ticksCountPlaybackTimeFromTheFilterStart() {
        // 2000000 µs is 2000 ms, the same as the start time, so no time has passed.
        TimeKeeper.getInstance().setStartTimeMillis(2000000L);
        FrameTimer timer = FrameTimer.fromFps(10);
        // As CalloutFilter does: start at the filter's start time, then take the first ticks.
        timer.setStartTime(2000L);
        assertEquals(0, timer.consumeTicks(false));
        TimeKeeper.getInstance().setStartTimeMillis(2250000L);
        // 2250000 µs is 2250 ms, 250 ms after the start; at 10 fps a tick is 100 ms, so two whole
        // ticks are counted and the half tick is left over.
        assertEquals(2, timer.consumeTicks(true));
    }
}
