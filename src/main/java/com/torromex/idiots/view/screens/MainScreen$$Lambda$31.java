/*
 * Func1 bound to one MainScreen; each call casts its argument to CollectorEvent and returns the
 * result of _lambda$show$30 on that screen.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.model.events.CollectorEvent;

import java.lang.invoke.LambdaForm.Hidden;

import rx.functions.Func1;

final /* synthetic */ class MainScreen$$Lambda$31 implements Func1 {
    private final MainScreen arg$1;

    private MainScreen$$Lambda$31(MainScreen mainScreen) {
        this.arg$1 = mainScreen;
    }

    private static Func1 get$Lambda(MainScreen mainScreen) {
        return new MainScreen$$Lambda$31(mainScreen);
    }

    /**
     * Unlike the stateless Func1 forwarders, this one needs a screen, so every call creates a new
     * object.
     */
    public static Func1 lambdaFactory$(MainScreen mainScreen) {
        return new MainScreen$$Lambda$31(mainScreen);
    }

    @Override
    @Hidden
    public Object call(Object obj) {
        return this.arg$1._lambda$show$30((CollectorEvent) obj);
    }
}
