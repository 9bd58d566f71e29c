/*
 * Runnable bound to a MainScreen. Its run() calls OtherGamesFontsGroup's static helper, which in
 * turn calls the screen's hideOtherGames, so running it matches that method reference.
 */
package com.torromex.animarium.view.screens;

import java.lang.invoke.LambdaForm$Hidden;

final class HideOtherGamesRunnable implements Runnable {
    private final MainScreen screen;

    private HideOtherGamesRunnable(MainScreen screen) {
        this.screen = screen;
    }

    private static Runnable get$Lambda(MainScreen screen) {
        return new HideOtherGamesRunnable(screen);
    }

    public static Runnable lambdaFactory$(MainScreen screen) {
        return new HideOtherGamesRunnable(screen);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        OtherGamesFontsGroup._lambda$setStage$0(this.screen);
    }
}
