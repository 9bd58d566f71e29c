/*
 * Group whose children live on a separate stage with a screen-pixel viewport, so they are drawn
 * and hit-tested in screen pixels while following this group's place in the main stage. addActor
 * keeps each actor's original local position as its user object. updateChildren runs after every
 * child draw and converts those positions to font-stage coordinates when needed. That happens when
 * the group has moved, the window has resized or a refresh is pending. draw closes the outer batch
 * around acting and drawing the font stage; notify forwards input to the actors under it.
 */
package com.torromex.animarium.view.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.torromex.animarium.view.OriginActorValue;

public class FontsGroup extends Group {

    private static final String TAG = FontsGroup.class.getSimpleName();

    private final Stage fontStage;
    private final Vector2 position;
    private float width;
    private float height;
    /**
     * Forces a reposition on the next updateChildren; set by addActor and
     * recalculateChildrenPositions.
     */
    private boolean update;
    private boolean useBatchColor;
    private boolean useActorColor;


    public FontsGroup() {
        fontStage = new Stage(new ScreenViewport());
        position = new Vector2();
    }

    public void updateChildren() {
        if (getParent() == null || getStage() == null)
            return;
        Vector2 position = new Vector2(getX(), getY());
        getParent().localToStageCoordinates(position);
        getStage().stageToScreenCoordinates(position);
        // position, width and height hold the values from the last reposition, so unchanged frames
        // skip the loop.
        if (update || !position.equals(this.position) || width != Gdx.graphics.getWidth() ||
                height != Gdx.graphics.getHeight()) {
            Array<Actor> actors = fontStage.getActors();
            for (Actor actor : actors) {
                OriginActorValue originActorValue = (OriginActorValue) actor.getUserObject();
                Vector2 actorPosition = new Vector2(originActorValue.x, originActorValue.y);
                positionToScreen(actorPosition);
                actor.setPosition(actorPosition.x, actorPosition.y);
            }
            this.position.set(position);
            width = Gdx.graphics.getWidth();
            height = Gdx.graphics.getHeight();
            update = false;
        }
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        super.drawChildren(batch, parentAlpha);
        updateChildren();
    }

    private void positionToScreen(Vector2 vector) {
        getParent().localToStageCoordinates(vector);
        getStage().stageToScreenCoordinates(vector);
        // Screen coordinates have y pointing down; subtracting from the height turns y upward
        // again for the font stage, and the group's own x and y are added on.
        vector.x += getX();
        vector.y = getY() + Gdx.graphics.getHeight() - vector.y;
    }

    @Override
    public void addActor(Actor actor) {
        // The actor goes to the font stage rather than this group, so its original local
        // coordinates are kept for updateChildren to convert.
        actor.setUserObject(new OriginActorValue(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight()));
        fontStage.addActor(actor);
        update = true;
    }

    @Override
    public void addAction(Action action) {
        // Actions go to the font stage root, so they act on the added actors rather than on this
        // group.
        fontStage.addAction(action);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The outer batch is ended before the font stage draws with its own and reopened after.
        batch.end();
        if (useBatchColor) {
            fontStage.getRoot().setColor(batch.getColor());
        }
        if (useActorColor) {
            // Checked after the batch colour, so the actor colour wins when both flags are set.
            fontStage.getRoot().setColor(getColor());
        }
        fontStage.getViewport().apply();
        fontStage.act(Gdx.graphics.getDeltaTime());
        fontStage.draw();
        batch.begin();
    }

    @Override
    public void setDebug(boolean enabled, boolean recursively) {
        super.setDebug(enabled, recursively);
        fontStage.setDebugAll(enabled);
    }

    public Stage getFontStage() {
        return fontStage;
    }

    public void recalculateChildrenPositions() {
        update = true;
    }

    @Override
    public boolean notify(Event event, boolean capture) {
        if (getStage() == null)
            return false;

        // Treats every event as an InputEvent; any other event type throws ClassCastException
        // here.
        InputEvent inputEvent = (InputEvent) event;
        Vector2 baseEventCoordinates = new Vector2(inputEvent.getStageX(), inputEvent.getStageY());
        Vector2 eventCoordinates = new Vector2(baseEventCoordinates);
        getStage().stageToScreenCoordinates(eventCoordinates);
        eventCoordinates.x += getX();
        eventCoordinates.y = getY() + Gdx.graphics.getHeight() - eventCoordinates.y;
        inputEvent.setStageX(eventCoordinates.x);
        inputEvent.setStageY(eventCoordinates.y);
        for (Actor actor : fontStage.getActors()) {
            if (actor.isVisible())
                if (actor.hit(eventCoordinates.x - actor.getX(), eventCoordinates.y - actor.getY(), true) != null)
                    actor.notify(inputEvent, capture);
        }
        // Restores the original coordinates so normal propagation through this group sees
        // unchanged values.
        inputEvent.setStageX(baseEventCoordinates.x);
        inputEvent.setStageY(baseEventCoordinates.y);
        return super.notify(event, capture);
    }

    public void setUseBatchColor(boolean use) {
        useBatchColor = use;
    }

    public void setUseActorColor(boolean use) {
        useActorColor = use;
    }

    @Override
    public void clearActions() {
        super.clearActions();
        // Also clears the font stage root, which holds what addAction and addActor route there.
        fontStage.getRoot().clearActions();
    }

    @Override
    public void clearChildren() {
        super.clearChildren();
        fontStage.getRoot().clearChildren();
    }
}
