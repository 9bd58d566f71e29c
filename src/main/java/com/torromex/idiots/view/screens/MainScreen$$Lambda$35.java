/*
 * Callback bound to one MainScreen that passes each argument to _lambda$processBlackout$34 on that
 * screen.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.view.Callback;

import java.lang.invoke.LambdaForm.Hidden;

final /* synthetic */ class MainScreen$$Lambda$35 implements Callback {
    private final MainScreen arg$1;

    private MainScreen$$Lambda$35(MainScreen mainScreen) {
        this.arg$1 = mainScreen;
    }

    private static Callback get$Lambda(MainScreen mainScreen) {
        return new MainScreen$$Lambda$35(mainScreen);
    }

    public static Callback lambdaFactory$(MainScreen mainScreen) {
        return new MainScreen$$Lambda$35(mainScreen);
    }

    @Override
    @Hidden
    public void call(Object obj) {
        // No cast is made, so arguments of any type reach the screen method unchanged.
        this.arg$1._lambda$processBlackout$34(obj);
    }
}
