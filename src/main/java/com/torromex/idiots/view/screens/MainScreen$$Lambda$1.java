/*
 * Forwards each Callback invocation to the held MainScreen, casting the untyped argument to
 * BigInteger and passing it to _lambda$show$0 on that screen.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.view.Callback;

import java.lang.invoke.LambdaForm.Hidden;
import java.math.BigInteger;

final /* synthetic */ class MainScreen$$Lambda$1 implements Callback {
    private final MainScreen arg$1;

    private MainScreen$$Lambda$1(MainScreen mainScreen) {
        this.arg$1 = mainScreen;
    }

    private static Callback get$Lambda(MainScreen mainScreen) {
        return new MainScreen$$Lambda$1(mainScreen);
    }

    /**
     * Builds a new forwarder bound to the given screen on every call, so each caller gets its own
     * object.
     */
    public static Callback lambdaFactory$(MainScreen mainScreen) {
        return new MainScreen$$Lambda$1(mainScreen);
    }

    @Override
    @Hidden
    public void call(Object obj) {
        this.arg$1._lambda$show$0((BigInteger) obj);
    }
}
