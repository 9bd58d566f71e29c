/*
 * Action1 bound to one MainScreen; each call casts its argument to ChestEvent and runs
 * _lambda$show$15 on that screen.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.model.events.ChestEvent;

import java.lang.invoke.LambdaForm.Hidden;

import rx.functions.Action1;

final /* synthetic */ class MainScreen$$Lambda$16 implements Action1 {
    private final MainScreen arg$1;

    private MainScreen$$Lambda$16(MainScreen mainScreen) {
        this.arg$1 = mainScreen;
    }

    private static Action1 get$Lambda(MainScreen mainScreen) {
        return new MainScreen$$Lambda$16(mainScreen);
    }

    /**
     * Creates a new forwarder for each call, since the target screen differs per object.
     */
    public static Action1 lambdaFactory$(MainScreen mainScreen) {
        return new MainScreen$$Lambda$16(mainScreen);
    }

    @Override
    @Hidden
    public void call(Object obj) {
        this.arg$1._lambda$show$15((ChestEvent) obj);
    }
}
