/*
 * Counts down a repeating interval and reports how many times it elapsed on each update. A
 * non-positive interval makes the timer inert forever.
 */
package com.torromex.animarium.common;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Timer {

    private float nextActionTime;
    private float reloadTime;
    private boolean run = true;
    private boolean forever;

    public Timer() {
    }

    /**
     * A non-positive interval marks the timer forever, so act always returns 0. Otherwise the
     * first fire comes after one full interval.
     */
    public Timer(float reloadTime) {
        if (reloadTime <= 0) {
            forever = true;
            nextActionTime = Float.MAX_VALUE;
        } else {
            this.reloadTime = reloadTime;
            nextActionTime = reloadTime;
        }
    }

    public int act(float time) {
        if (!run || forever) {
            return 0;
        }
        nextActionTime -= time;
        // Caps the remaining time at one interval, for example when a negative delta is passed.
        if (nextActionTime > reloadTime) {
            nextActionTime = reloadTime;
        }
        int fires = 0;
        // Overshoot counts extra fires. With reload 2 and 1 remaining, act(4.5) leaves -3.5, so 1
        // + 1 = 2 fires, and the leftover is dropped on restart.
        if (nextActionTime <= 0) {
            fires = (int) Math.abs(nextActionTime / reloadTime) + 1;
            nextActionTime = reloadTime;
        }
        return fires;
    }

    @JsonIgnore
    public float getPercent() {
        return nextActionTime / reloadTime;
    }

    public void setReloadTime(float reloadTime) {
        if (nextActionTime > reloadTime) {
            nextActionTime = reloadTime;
        }
        this.reloadTime = reloadTime;
    }

    public float getReloadTime() {
        return reloadTime;
    }

    public float getNextActionTime() {
        return nextActionTime;
    }

    public void reset() {
        run = true;
        nextActionTime = reloadTime;
    }

    /**
     * Sets the remaining time to 0 so the next act call fires at least once.
     */
    public void makeNow() {
        nextActionTime = 0;
    }

    public void disable() {
        run = false;
    }

    public boolean isRun() {
        return run;
    }

    public boolean isForever() {
        return forever;
    }

    @Override
    public String toString() {
        return String.format("Timer. ReloadTime: %s Next time:%s Run: %s Forever: %s", reloadTime, nextActionTime, run,
                forever);
    }
}
