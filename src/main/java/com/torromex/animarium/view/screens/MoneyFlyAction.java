/*
 * Action1 that captures a MainScreen, a Sound and a SpineActor when it is built. For each emitted
 * MoneyFlyEvent it passes all three to the screen's show-time handler. Because the sound and actor
 * are fixed per instance, every event handled by one instance uses the same pair, and the argument
 * must be a MoneyFlyEvent or the cast fails.
 */
package com.torromex.animarium.view.screens;

import com.badlogic.gdx.audio.Sound;
import com.torromex.animarium.view.actors.SpineActor;
import com.torromex.animarium.view.events.MoneyFlyEvent;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class MoneyFlyAction implements Action1 {
    private final SpineActor actor;
    private final Sound sound;
    private final MainScreen screen;

    private MoneyFlyAction(MainScreen screen, Sound sound, SpineActor actor) {
        this.screen = screen;
        this.sound = sound;
        this.actor = actor;
    }

    private static Action1 get$Lambda(MainScreen screen, Sound sound, SpineActor actor) {
        return new MoneyFlyAction(screen, sound, actor);
    }

    public static Action1 lambdaFactory$(MainScreen screen, Sound sound, SpineActor actor) {
        return new MoneyFlyAction(screen, sound, actor);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.screen._lambda$show$4(this.sound, this.actor, (MoneyFlyEvent) obj);
    }
}
