/*
 * Callback that holds a MainScreen and an Action1. On call it casts its argument to CollectorActor
 * and passes the stored action together with that actor to the screen's _lambda$makeIdiots$39.
 * Both factory methods build a new instance on each call.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.view.Callback;
import com.torromex.idiots.view.actors.CollectorActor;

import rx.functions.Action1;

final class MakeIdiotsCallback implements Callback {
    private final MainScreen screen;
    private final Action1 action;

    private MakeIdiotsCallback(MainScreen screen, Action1 action) {
        this.screen = screen;
        this.action = action;
    }

    private static Callback createLambda(MainScreen screen, Action1 action) {
        return new MakeIdiotsCallback(screen, action);
    }

    public static Callback create(MainScreen screen, Action1 action) {
        return new  MakeIdiotsCallback(screen, action);
    }

    @Override
    public void call(Object a) {
        screen._lambda$makeIdiots$39(action, ( CollectorActor)a);
    }
}
