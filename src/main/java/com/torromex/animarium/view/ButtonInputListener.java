/*
 * Turns gestures on an actor into a pressable button: touch down lifts the base by DY, a touchUp
 * event lowers it, and the subclass's action() runs one ANIMATION_TIME after release. With
 * repeatedAction, a Timer task repeats a dip, action() and lift every ACTION_TIME while the button
 * is held, sharing the pressed flag and repeatTask with the touch callbacks.
 */
package com.torromex.animarium.view;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Timer;
import com.torromex.animarium.common.Common;

public abstract class ButtonInputListener extends ActorGestureListener {

    private static final String TAG = ButtonInputListener.class.getSimpleName();

    private static float ACTION_TIME = 0.3f;
    private static float ANIMATION_TIME = 0.1f;
    private static float DY = Common.scale(3f);

    private Actor base;
    /**
     * Release position passed to touchUp, local to the listened actor; it is set before action()
     * is queued so action() can read it.
     */
    protected Vector2 coordinates;
    private boolean pressed;
    private Timer.Task repeatTask;


    private boolean repeatedAction;

    public ButtonInputListener(Actor base) {
        this(base, false);
    }

    public ButtonInputListener(Actor base, boolean repeatedAction) {
        this.base = base;
        this.repeatedAction = repeatedAction;
    }

    @Override
    public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
        base.addAction(getBaseUp());

        pressed = true;

        if (repeatedAction) {
            // Repeat the press animation and action while the button is held
            if (repeatTask != null) repeatTask.cancel();
            repeatTask = new Timer.Task() {
                @Override
                public void run() {
                    // The identity check makes a task left over from an earlier press cancel
                    // itself once a newer press has replaced repeatTask. Example, held for 0.7 s:
                    // the runs at 0.3 and 0.6 each call action(), release clears pressed, the run
                    // at 0.9 cancels, and touchUp adds a third call.
                    if (pressed && repeatTask == this) {
                        base.addAction(Actions.sequence(getBaseDown(), getBaseUp()));
                        // Reschedules itself while pressed. The first run after release or a newer
                        // press cancels it instead.
                        Timer.instance().scheduleTask(this, ACTION_TIME);
                    } else {
                        cancel();
                    }
                }
            };
            Timer.instance().scheduleTask(repeatTask, ACTION_TIME);
        }
    }

    protected Action getBaseUp() {
        return Actions.moveBy(0, DY, ANIMATION_TIME);
    }


    @Override
    public boolean handle(Event e) {
        if (e instanceof InputEvent) {
            InputEvent inputEvent = (InputEvent) e;
            // The base is lowered here, before super.handle dispatches the event, so each release
            // undoes the lift from touchDown.
            if (inputEvent.getType() == InputEvent.Type.touchUp)
                base.addAction(Actions.moveBy(0, -DY, ANIMATION_TIME));

        }

        return super.handle(e);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);

        coordinates = new Vector2(x, y);

        // The delay lets the lowering move finish before action() runs.
        base.addAction(Actions.sequence(Actions.delay(ANIMATION_TIME),
                Actions.run(this::action)));

        pressed = false;
    }

    protected Action getBaseDown() {
        return Actions.sequence(Actions.moveBy(0, -DY, ANIMATION_TIME), Actions.run(this::action));
    }


    public abstract void action();
}
