/*
 * Runnable bound to one MainScreen. Its run() goes through BuyIdiotButtonListener's static helper,
 * which calls the screen's buyIdiotsForDrugs, so running it has the same effect as that method.
 */
package com.torromex.animarium.view.screens;

import java.lang.invoke.LambdaForm$Hidden;

final class BuyIdiotsForDrugsRunnable implements Runnable {
    private final MainScreen screen;

    private BuyIdiotsForDrugsRunnable(MainScreen screen) {
        this.screen = screen;
    }

    private static Runnable get$Lambda(MainScreen screen) {
        return new BuyIdiotsForDrugsRunnable(screen);
    }

    public static Runnable lambdaFactory$(MainScreen screen) {
        return new BuyIdiotsForDrugsRunnable(screen);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        BuyIdiotButtonListener._lambda$action$0(this.screen);
    }
}
