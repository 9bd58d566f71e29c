/*
 * Action1 holding a MainScreen. Each call casts the emitted object to CollectorEvent and forwards
 * it to the screen's makeIdiots instance handler. Unlike the static singleton mappers,
 * lambdaFactory$ builds a new instance on each request.
 */
package com.torromex.animarium.view.screens;

import com.torromex.animarium.model.events.CollectorEvent;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class CollectorEventIdiotsAction implements Action1 {
    private final MainScreen screen;

    private CollectorEventIdiotsAction(MainScreen mainScreen) {
        this.screen = mainScreen;
    }

    private static Action1 get$Lambda(MainScreen mainScreen) {
        return new CollectorEventIdiotsAction(mainScreen);
    }

    public static Action1 lambdaFactory$(MainScreen mainScreen) {
        return new CollectorEventIdiotsAction(mainScreen);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.screen._lambda$makeIdiots$37((CollectorEvent) obj);
    }
}
