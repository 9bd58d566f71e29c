/*
 * Stateless Func1 that passes each value, cast to GoodsEvent, to the static
 * MainScreen._lambda$show$18 and returns its result.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.model.events.GoodsEvent;

import java.lang.invoke.LambdaForm.Hidden;

import rx.functions.Func1;

final /* synthetic */ class MainScreen$$Lambda$19 implements Func1 {
    private static final MainScreen$$Lambda$19 instance = new MainScreen$$Lambda$19();

    private MainScreen$$Lambda$19() {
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
        return MainScreen._lambda$show$18((GoodsEvent) obj);
    }
}
