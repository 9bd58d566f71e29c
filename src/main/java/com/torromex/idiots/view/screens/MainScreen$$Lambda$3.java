/*
 * Action1 bound to one MainScreen that passes each argument to _lambda$show$2 on that screen
 * without casting.
 */
package com.torromex.idiots.view.screens;

import java.lang.invoke.LambdaForm.Hidden;

import rx.functions.Action1;

final /* synthetic */ class MainScreen$$Lambda$3 implements Action1 {
    private final MainScreen arg$1;

    private MainScreen$$Lambda$3(MainScreen mainScreen) {
        this.arg$1 = mainScreen;
    }

    private static Action1 get$Lambda(MainScreen mainScreen) {
        return new MainScreen$$Lambda$3(mainScreen);
    }

    public static Action1 lambdaFactory$(MainScreen mainScreen) {
        return new MainScreen$$Lambda$3(mainScreen);
    }

    @Override
    @Hidden
    public void call(Object obj) {
        // No cast is made here, so values of any type, including null, reach the screen method
        // unchanged.
        this.arg$1._lambda$show$2(obj);
    }
}
