/*
 * Captures one MainScreen and one Blackout when it is built, so a later run() hands that same
 * Blackout to the screen's handler. This fits places that expect a plain Runnable rather than an
 * Action1.
 */
package com.torromex.animarium.view.screens;

import com.torromex.animarium.view.events.Blackout;

import java.lang.invoke.LambdaForm$Hidden;

final class BlackoutRunnable implements Runnable {
    private final Blackout blackout;
    private final MainScreen screen;

    private BlackoutRunnable(MainScreen screen, Blackout blackout) {
        this.screen = screen;
        this.blackout = blackout;
    }

    private static Runnable get$Lambda(MainScreen screen, Blackout blackout) {
        return new BlackoutRunnable(screen, blackout);
    }

    public static Runnable lambdaFactory$(MainScreen screen, Blackout blackout) {
        return new BlackoutRunnable(screen, blackout);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.screen._lambda$null$40(this.blackout);
    }
}
