/*
 * Stateless Func1 that passes each value, cast to CollectorEvent, to the static
 * MainScreen._lambda$show$22 and returns its result.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.model.events.CollectorEvent;

import java.lang.invoke.LambdaForm.Hidden;

import rx.functions.Func1;

final /* synthetic */ class MainScreen$$Lambda$23 implements Func1 {
    private static final MainScreen$$Lambda$23 instance = new MainScreen$$Lambda$23();

    private MainScreen$$Lambda$23() {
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
        return MainScreen._lambda$show$22((CollectorEvent) obj);
    }
}
