/*
 * Action1 that holds only a Sound and, on each call, passes that sound plus the incoming value
 * cast to ChestEvent to the static MainScreen._lambda$show$9.
 */
package com.torromex.idiots.view.screens;

import com.badlogic.gdx.audio.Sound;
import com.torromex.idiots.model.events.ChestEvent;

import java.lang.invoke.LambdaForm.Hidden;

import rx.functions.Action1;

final /* synthetic */ class MainScreen$$Lambda$10 implements Action1 {
    private final Sound arg$1;

    private MainScreen$$Lambda$10(Sound sound) {
        this.arg$1 = sound;
    }

    private static Action1 get$Lambda(Sound sound) {
        return new MainScreen$$Lambda$10(sound);
    }

    public static Action1 lambdaFactory$(Sound sound) {
        return new MainScreen$$Lambda$10(sound);
    }

    @Override
    @Hidden
    public void call(Object obj) {
        // A value that is not a ChestEvent fails the cast with ClassCastException before the
        // screen method runs.
        MainScreen._lambda$show$9(this.arg$1, (ChestEvent) obj);
    }
}
