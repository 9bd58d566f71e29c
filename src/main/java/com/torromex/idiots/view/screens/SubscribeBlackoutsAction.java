/*
 * Action1 bound to one MainScreen that casts each object it receives to Blackout and passes it to
 * that screen's _lambda$subscribeToBlackouts$41. Each create call returns a new instance.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.view.events.Blackout;

import rx.functions.Action1;

final class SubscribeBlackoutsAction implements Action1 {
    private final MainScreen screen;

    private SubscribeBlackoutsAction(MainScreen screen) {
        this.screen = screen;
    }

    private static Action1 createLambda( MainScreen screen) {
        return new  SubscribeBlackoutsAction(screen);
    }

    public static Action1 create( MainScreen screen) {
        return new  SubscribeBlackoutsAction(screen);
    }

    @Override
    public void call(Object a) {
        screen._lambda$subscribeToBlackouts$41(( Blackout)a);
    }
}
