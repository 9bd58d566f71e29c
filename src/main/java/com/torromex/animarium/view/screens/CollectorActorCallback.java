/*
 * Callback that binds a MainScreen and an Action1. Each call casts its argument to CollectorActor
 * and passes both the stored action and that actor to the screen's makeIdiots handler. The same
 * action instance is reused for every call, so any state it holds is shared across those calls.
 */
package com.torromex.animarium.view.screens;

import com.torromex.animarium.view.Callback;
import com.torromex.animarium.view.actors.CollectorActor;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class CollectorActorCallback implements Callback {
    private final Action1 action;
    private final MainScreen screen;

    private CollectorActorCallback(MainScreen screen, Action1 action) {
        this.screen = screen;
        this.action = action;
    }

    private static Callback get$Lambda(MainScreen screen, Action1 action) {
        return new CollectorActorCallback(screen, action);
    }

    public static Callback lambdaFactory$(MainScreen screen, Action1 action) {
        return new CollectorActorCallback(screen, action);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.screen._lambda$makeIdiots$39(this.action, (CollectorActor) obj);
    }
}
