/*
 * Adapts an rx Action1 to MainScreen. Each call casts its argument to Blackout and passes it to
 * the screen's blackout subscription handler, so a non-Blackout argument fails with
 * ClassCastException.
 */
package com.torromex.animarium.view.screens;

import com.torromex.animarium.view.events.Blackout;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class BlackoutAction implements Action1 {
    private final MainScreen screen;

    private BlackoutAction(MainScreen mainScreen) {
        this.screen = mainScreen;
    }

    private static Action1 get$Lambda(MainScreen mainScreen) {
        return new BlackoutAction(mainScreen);
    }

    /**
     * Returns a new instance bound to the given screen on each call.
     */
    public static Action1 lambdaFactory$(MainScreen mainScreen) {
        return new BlackoutAction(mainScreen);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.screen._lambda$subscribeToBlackouts$41((Blackout) obj);
    }
}
