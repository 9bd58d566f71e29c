/*
 * Stateless Action1 that passes each value, cast to ChestEvent, to the static
 * MainScreen._lambda$show$13; nothing is returned to the caller.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.model.events.ChestEvent;

import java.lang.invoke.LambdaForm.Hidden;

import rx.functions.Action1;

final /* synthetic */ class MainScreen$$Lambda$14 implements Action1 {
    private static final MainScreen$$Lambda$14 instance = new MainScreen$$Lambda$14();

    private MainScreen$$Lambda$14() {
    }

    /**
     * Returns the single shared instance rather than building a new one.
     */
    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    @Hidden
    public void call(Object obj) {
        MainScreen._lambda$show$13((ChestEvent) obj);
    }
}
