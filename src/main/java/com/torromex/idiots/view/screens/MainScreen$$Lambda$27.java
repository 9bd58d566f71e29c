/*
 * Stateless Func1 that passes each value, cast to Boolean, to the static
 * MainScreen._lambda$show$26 and returns its result.
 */
package com.torromex.idiots.view.screens;

import java.lang.invoke.LambdaForm.Hidden;

import rx.functions.Func1;

final /* synthetic */ class MainScreen$$Lambda$27 implements Func1 {
    private static final MainScreen$$Lambda$27 instance = new MainScreen$$Lambda$27();

    private MainScreen$$Lambda$27() {
    }

    /**
     * Returns the single shared instance.
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @Hidden
    public Object call(Object obj) {
        return MainScreen._lambda$show$26((Boolean) obj);
    }
}
