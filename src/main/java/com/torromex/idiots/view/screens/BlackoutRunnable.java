/*
 * Wraps a MainScreen and a Blackout into a Runnable, so running it later passes that Blackout to
 * the screen's _lambda$null$40.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.view.events.Blackout;

final class BlackoutRunnable implements Runnable {
    private final MainScreen screen;
    private final Blackout blackout;

    private BlackoutRunnable(MainScreen screen, Blackout blackout) {
        this.screen = screen;
        this.blackout = blackout;
    }

    private static Runnable createLambda(MainScreen screen, Blackout blackout) {
        return new BlackoutRunnable(screen, blackout);
    }

    /**
     * Builds a new instance on each call, as does the private createLambda.
     */
    public static Runnable create(MainScreen screen, Blackout blackout) {
        return new  BlackoutRunnable(screen, blackout);
    }

    @Override
    public void run() {
        screen._lambda$null$40(blackout);
    }
}
