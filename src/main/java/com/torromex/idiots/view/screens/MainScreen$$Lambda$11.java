/*
 * Stateless Func1 that passes each value, cast to ChestEvent, to the static
 * MainScreen._lambda$show$10 and returns what that method returns.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.model.events.ChestEvent;

import java.lang.invoke.LambdaForm.Hidden;

import rx.functions.Func1;

final /* synthetic */ class MainScreen$$Lambda$11 implements Func1 {
    private static final MainScreen$$Lambda$11 instance = new MainScreen$$Lambda$11();

    private MainScreen$$Lambda$11() {
    }

    /**
     * Returns the one shared instance, so repeated calls yield the same object.
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @Hidden
    public Object call(Object obj) {
        return MainScreen._lambda$show$10((ChestEvent) obj);
    }
}
