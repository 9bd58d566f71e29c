/*
 * Action1 bound to one MainScreen that casts each object it receives to CollectorEvent and hands
 * it to that screen's _lambda$show$3. Both create and createLambda build a new instance on each
 * call.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.model.events.CollectorEvent;

import rx.functions.Action1;

final class ShowCollectorAction implements Action1 {
    private final MainScreen screen;

    private ShowCollectorAction(MainScreen screen) {
        this.screen = screen;
    }

    private static Action1 createLambda(MainScreen screen) {
        return new ShowCollectorAction(screen);
    }

    public static Action1 create(MainScreen screen) {
        return new ShowCollectorAction(screen);
    }

    @Override
    public void call(Object a) {
        screen._lambda$show$3(( CollectorEvent)a);
    }
}
