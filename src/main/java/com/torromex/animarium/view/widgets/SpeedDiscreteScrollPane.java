/*
 * Shows CollectorActor elements that can be scrolled one position at a time, and adds a mode that
 * a long press starts. A long press narrows the padding between elements, keeps the selected
 * element in view and sends true on the over-touch stream. A drag that follows turns on
 * over-touch, where content follows the finger by deltas and each selection calls collect(false)
 * on the current element. act counts the 1.5 s delay down and, once no pan is active, restores the
 * padding and clears both flags. It then sends false on the same stream.
 */
package com.torromex.animarium.view.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.tutorial.Tutorial;
import com.torromex.animarium.view.actors.CollectorActor;
import com.torromex.animarium.view.controllers.MainScreenEvents;

public class SpeedDiscreteScrollPane extends DiscreteScrollPane<CollectorActor> {

    private static final String TAG = SpeedDiscreteScrollPane.class.getSimpleName();
    /**
     * Set by a long press and cleared in act; overTouch can only turn on while this is true.
     */
    private boolean longTap;
    private boolean overTouch;
    /**
     * Last pixelsX handled during over-touch, seeded from getScrollX() when the drag starts.
     */
    private float startX;
    /**
     * Seconds left before the long-press mode is allowed to end.
     */
    private float delay;
    /**
     * Padding restored between elements when the mode ends; 10 is used while it lasts.
     */
    private final float idiotsPadding;

    public SpeedDiscreteScrollPane(float idiotsPadding) {
        super();
        this.idiotsPadding = idiotsPadding;
        addListener(new DragListener() {
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                // Only the first drag after a long press switches over-touch on, so startX is
                // seeded once and the first delta is measured from the scroll at that moment.
                if (longTap && !overTouch) {
                    overTouch = true;
                    startX = getScrollX();
                }
            }
        });
    }

    @Override
    protected void callSelector() {
        super.callSelector();
        int position = getPosition();
        // Outside over-touch, selection behaves like the base pane.
        if(overTouch)
            actors.get(position).collect(false);
    }

    @Override
    protected void scrollX(float pixelsX) {
        if(!overTouch)
            super.scrollX(pixelsX);
        else {
            // Only the change since the last call is added to the current scroll, and the visual
            // position jumps there too. Example: startX 100, pixelsX 130, scroll 200 gives 230,
            // and startX becomes 130. The current scroll is the visual one, which only this sets
            // during over-touch: libGDX's pan has already added the change to getScrollX().
            float dx = pixelsX - startX;
            float x = getVisualScrollX();
            super.scrollX(x + dx);
            super.visualScrollX(x + dx);
            startX = pixelsX;
        }
    }

    @Override
    protected void visualScrollX(float pixelsX) {
        // Ignored during over-touch, so the visual position changes only through scrollX's direct
        // call to the base method.
        if(!overTouch)
            super.visualScrollX(pixelsX);
    }

    @Override
    public Cell<CollectorActor> addElement(CollectorActor actor) {
        actor.addListener(new ActorGestureListener() {
            @Override
            public boolean longPress(Actor actor, float x, float y) {
                if(!longTap) {
                    // Before the tutorial reaches PRESS_MARUN, the press is reported as unhandled
                    // and the mode does not start.
                    if(GameManager.getInstance().getTutorialStep().ordinal() < Tutorial.PRESS_MARUN.ordinal())
                        return false;
                    // The position is read before padding and widths change, then scrolled back
                    // to, so the same element stays selected.
                    int position = getPosition();
                    setPaddingBetweenElements(10);
                    updateElementsWidth();
                    longTap = true;
                    delay = 1.5f;
                    scrollToPosition(position);
                    MainScreenEvents.instance().getOverTouch().onNext(true);
                }
                return true;
            }
        });
        return super.addElement(actor);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(longTap) {
            delay -= delta;
            // Both must hold: e.g. a drag still in progress after 1.5 s keeps the mode alive until
            // the pan stops.
            if(delay < 0 && !isPanning()) {
                setPaddingBetweenElements(idiotsPadding);
                updateElementsWidth();
                overTouch = false;
                longTap = false;
                MainScreenEvents.instance().getOverTouch().onNext(false);
            }
        }
    }

    public boolean isOverTouch() {
        return overTouch;
    }
}
