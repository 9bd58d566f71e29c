/*
 * Action1 bound to a MainScreen and a Sound, both fixed at construction; each call casts its
 * argument to ChestEvent and hands the sound and event to _lambda$show$11 on that screen.
 */
package com.torromex.idiots.view.screens;

import com.badlogic.gdx.audio.Sound;
import com.torromex.idiots.model.events.ChestEvent;

import java.lang.invoke.LambdaForm.Hidden;

import rx.functions.Action1;

final /* synthetic */ class MainScreen$$Lambda$12 implements Action1 {
    private final MainScreen arg$1;
    private final Sound arg$2;

    private MainScreen$$Lambda$12(MainScreen mainScreen, Sound sound) {
        this.arg$1 = mainScreen;
        this.arg$2 = sound;
    }

    private static Action1 get$Lambda(MainScreen mainScreen, Sound sound) {
        return new MainScreen$$Lambda$12(mainScreen, sound);
    }

    public static Action1 lambdaFactory$(MainScreen mainScreen, Sound sound) {
        return new MainScreen$$Lambda$12(mainScreen, sound);
    }

    @Override
    @Hidden
    public void call(Object obj) {
        // The sound goes first and the event second, matching the parameter order of the target
        // method.
        this.arg$1._lambda$show$11(this.arg$2, (ChestEvent) obj);
    }
}
