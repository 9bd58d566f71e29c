/*
 * Checks that Timer.act returns how many whole periods one step completes, and that a disabled
 * timer returns zero.
 */
package com.torromex.animarium.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimerTest {

    @Test
    public void countsEveryPeriodThatEndsInOneStepAndStartsTheNextOneFull() {
        Timer timer = new Timer(1f);
        assertEquals(0, timer.act(0.7f));
        // 0.7 + 2.5 = 3.2 s crosses three 1 s periods; the next action time of 1 shows the
        // leftover 0.2 is not carried over.
        assertEquals(3, timer.act(2.5f));
        assertEquals(1f, timer.getNextActionTime(), 0f);
    }

    @Test
    public void aDisabledTimerNeverFires() {
        Timer timer = new Timer(1f);
        timer.disable();
        assertEquals(0, timer.act(5f));
    }
}
