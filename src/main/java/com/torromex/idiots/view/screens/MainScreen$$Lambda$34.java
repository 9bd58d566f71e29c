/*
 * Action1 bound to one MainScreen that forwards each call to _lambda$show$33 on that screen.
 */
package com.torromex.idiots.view.screens;

import java.lang.invoke.LambdaForm.Hidden;

import rx.functions.Action1;

final /* synthetic */ class MainScreen$$Lambda$34 implements Action1 {
    private final MainScreen arg$1;

    private MainScreen$$Lambda$34(MainScreen mainScreen) {
        this.arg$1 = mainScreen;
    }

    private static Action1 get$Lambda(MainScreen mainScreen) {
        return new MainScreen$$Lambda$34(mainScreen);
    }

    public static Action1 lambdaFactory$(MainScreen mainScreen) {
        return new MainScreen$$Lambda$34(mainScreen);
    }

    @Override
    @Hidden
    public void call(Object obj) {
        // Void has no public constructor, so the value that gets through this cast is in practice
        // null.
        this.arg$1._lambda$show$33((Void) obj);
    }
}
