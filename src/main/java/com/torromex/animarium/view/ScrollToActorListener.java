/*
 * A gesture listener that, when the actor it belongs to is tapped, scrolls the DiscreteScrollPane
 * to that actor.
 */
package com.torromex.animarium.view;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.torromex.animarium.view.widgets.DiscreteScrollPane;

/**
 * A tap on the actor scrolls the pane to it.
 */
public class ScrollToActorListener<T extends Actor> extends ActorGestureListener {

    private final DiscreteScrollPane<T> pane;
    private final T actor;

    public ScrollToActorListener(DiscreteScrollPane<T> pane, T actor) {
        this.pane = pane;
        this.actor = actor;
    }

    @Override
    public void tap(InputEvent event, float x, float y, int count, int button) {
        super.tap(event, x, y, count, button);
        // super.tap keeps the base listener's handling. The pane turns the actor into its own
        // position value, which it then scrolls to.
        pane.scrollToPosition(pane.getPosition(actor));
    }
}
