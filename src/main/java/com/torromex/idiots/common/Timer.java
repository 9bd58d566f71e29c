/*
 * Countdown that reports how many periods have elapsed each time it is advanced, then restarts
 * from the full reload time; a non-positive reload time makes it never fire.
 */
package com.torromex.idiots.common;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Timer {

    private float reloadTime;
    private boolean forever;
    private float nextActionTime;
    private boolean run = true;

    public Timer() {
    }
    public Timer(float reloadTime) {
        if (reloadTime <= 0)
            forever = true;
            nextActionTime = Float.MAX_VALUE;

        if (!forever) {
            this.reloadTime = reloadTime;
            this.nextActionTime = reloadTime;
        }
    }

    /**
     * Returns the number of firings covered by delta and restarts from the full period, dropping
     * any leftover: with reloadTime 2, 0.5 remaining and delta 5, the countdown reaches -4.5,
     * giving 2 + 1 = 3 firings.
     */
    public int act(float delta) {
        int actCount = 0;
        if (run && !forever){

            nextActionTime -= delta;
            // Clamps the countdown so that a negative delta or a shortened period cannot push it
            // above one period.
            if (nextActionTime > reloadTime) {
                nextActionTime = reloadTime;
            }

            if (nextActionTime <= 0) {
                actCount = (int) Math.abs(nextActionTime / reloadTime) + 1;
                nextActionTime = reloadTime;
            }

        }
        return actCount;
    }

    @JsonIgnore
    public float getPercent() {
        return nextActionTime / reloadTime;
    }

    public void setReloadTime(float reloadTime) {
        if (nextActionTime > reloadTime) nextActionTime = reloadTime;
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
        this.nextActionTime = this.reloadTime;
    }

    public void makeNow() {
        this.nextActionTime = 0;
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
        return String.format("Timer. ReloadTime: %s Next time:%s Run: %s Forever: %s", reloadTime, nextActionTime, run, forever);
    }
}
