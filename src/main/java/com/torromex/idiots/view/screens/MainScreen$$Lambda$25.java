/*
 * Stateless Func1 that passes each value, cast to ChestEvent, to the static
 * MainScreen._lambda$show$24 and returns its result.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.model.events.ChestEvent;

import java.lang.invoke.LambdaForm.Hidden;

import rx.functions.Func1;

final /* synthetic */ class MainScreen$$Lambda$25 implements Func1 {
    private static final MainScreen$$Lambda$25 instance = new MainScreen$$Lambda$25();

    private MainScreen$$Lambda$25() {
    }

    /**
     * Returns the single shared instance held in the static field.
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @Hidden
    public Object call(Object obj) {
        return MainScreen._lambda$show$24((ChestEvent) obj);
    }
}
