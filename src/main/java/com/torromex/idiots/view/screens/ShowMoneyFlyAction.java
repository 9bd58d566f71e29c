/*
 * Action1 that captures a MainScreen, a Sound and a SpineActor when it is built. For each object
 * it receives, it casts the object to MoneyFlyEvent and calls the screen's _lambda$show$4 with the
 * captured sound, the captured actor and that event.
 */
package com.torromex.idiots.view.screens;

import com.badlogic.gdx.audio.Sound;
import com.torromex.idiots.view.actors.SpineActor;
import com.torromex.idiots.view.events.MoneyFlyEvent;

import rx.functions.Action1;

final class ShowMoneyFlyAction implements Action1 {
    private final MainScreen screen;
    private final Sound sound;
    private final SpineActor actor;

    private ShowMoneyFlyAction(MainScreen screen, Sound sound, SpineActor actor) {
        this.screen = screen;
        this.sound = sound;
        this.actor = actor;
    }

    private static Action1 createLambda(MainScreen screen1, Sound sound1, SpineActor spineActor) {
        return new  ShowMoneyFlyAction(screen1, sound1, spineActor);
    }

    /**
     * Each call yields a new instance that carries its own sound and actor.
     */
    public static Action1 create(MainScreen screen1, Sound sound1, SpineActor spineActor) {
        return new  ShowMoneyFlyAction(screen1, sound1, spineActor);
    }

    @Override
    public void call(Object a) {
        screen._lambda$show$4(sound, actor, (MoneyFlyEvent) a);
    }
}
