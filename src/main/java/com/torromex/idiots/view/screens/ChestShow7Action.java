/*
 * Action1 bound to one MainScreen that casts each object it receives to ChestEvent and passes it
 * to that screen's _lambda$show$7. Both create and the private createLambda build a new instance
 * on each call.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.model.events.ChestEvent;

import rx.functions.Action1;

final class ChestShow7Action implements Action1 {
    private final MainScreen screenParam;

    private ChestShow7Action(MainScreen screen) {
        this.screenParam = screen;
    }

    private static Action1 createLambda(MainScreen screen) {
        return new  ChestShow7Action(screen);
    }

    public static Action1 create(MainScreen screen) {
        return new  ChestShow7Action(screen);
    }

    @Override
    public void call(Object a) {
        screenParam._lambda$show$7((ChestEvent) a);
    }
}
