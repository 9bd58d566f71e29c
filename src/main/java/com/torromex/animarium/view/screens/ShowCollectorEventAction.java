package com.torromex.animarium.view.screens;

import com.torromex.animarium.model.events.CollectorEvent;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

/**
 * Sends each CollectorEvent to MainScreen._lambda$show$3 on the captured screen; an argument of
 * another type throws ClassCastException.
 */
final class ShowCollectorEventAction implements Action1 {
    private final MainScreen screen;

    private ShowCollectorEventAction(MainScreen mainScreen) {
        this.screen = mainScreen;
    }

    private static Action1 get$Lambda(MainScreen mainScreen) {
        return new ShowCollectorEventAction(mainScreen);
    }

    public static Action1 lambdaFactory$(MainScreen mainScreen) {
        return new ShowCollectorEventAction(mainScreen);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.screen._lambda$show$3((CollectorEvent) obj);
    }
}
