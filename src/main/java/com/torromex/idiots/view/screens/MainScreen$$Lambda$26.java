/*
 * Stateless Action1 that passes each value, cast to ChestEvent, to the static
 * MainScreen._lambda$show$25, ignoring any result.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.model.events.ChestEvent;

import java.lang.invoke.LambdaForm.Hidden;

import rx.functions.Action1;

final /* synthetic */ class MainScreen$$Lambda$26 implements Action1 {
    private static final MainScreen$$Lambda$26 instance = new MainScreen$$Lambda$26();

    private MainScreen$$Lambda$26() {
    }

    /**
     * Returns the single shared instance held in the static field.
     */
    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    @Hidden
    public void call(Object obj) {
        MainScreen._lambda$show$25((ChestEvent) obj);
    }
}
