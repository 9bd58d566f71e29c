/*
 * Event that carries a Runnable for its listener to run.
 */
package com.torromex.animarium.model.events;

public class AdsEvent {
    public final Runnable runnable;

    public AdsEvent(Runnable runnable) {
        this.runnable = runnable;
    }
}
