/*
 * Action1 that casts each incoming object to ChestEvent and forwards it to the screen's show-time
 * handler. An argument that is not a ChestEvent fails the cast before it reaches the screen.
 */
package com.torromex.animarium.view.screens;

import com.torromex.animarium.model.events.ChestEvent;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class ChestEventAction implements Action1 {
    private final MainScreen screen;

    private ChestEventAction(MainScreen mainScreen) {
        this.screen = mainScreen;
    }

    private static Action1 get$Lambda(MainScreen mainScreen) {
        return new ChestEventAction(mainScreen);
    }

    public static Action1 lambdaFactory$(MainScreen mainScreen) {
        return new ChestEventAction(mainScreen);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.screen._lambda$show$7((ChestEvent) obj);
    }
}
