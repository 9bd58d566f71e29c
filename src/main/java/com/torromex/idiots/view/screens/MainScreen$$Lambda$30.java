/*
 * Action1 bound to one MainScreen; each call casts its argument to Boolean and runs
 * _lambda$show$29 on that screen.
 */
package com.torromex.idiots.view.screens;

import java.lang.invoke.LambdaForm.Hidden;

import rx.functions.Action1;

final /* synthetic */ class MainScreen$$Lambda$30 implements Action1 {
    private final MainScreen arg$1;

    private MainScreen$$Lambda$30(MainScreen mainScreen) {
        this.arg$1 = mainScreen;
    }

    private static Action1 get$Lambda(MainScreen mainScreen) {
        return new MainScreen$$Lambda$30(mainScreen);
    }

    /**
     * Creates a new forwarder for each call, because the bound screen is stored per object.
     */
    public static Action1 lambdaFactory$(MainScreen mainScreen) {
        return new MainScreen$$Lambda$30(mainScreen);
    }

    @Override
    @Hidden
    public void call(Object obj) {
        this.arg$1._lambda$show$29((Boolean) obj);
    }
}
