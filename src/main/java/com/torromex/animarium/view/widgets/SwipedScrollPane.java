/*
 * Turns a finished horizontal pan into a swipe direction. The first scrollX call during a pan
 * records the scroll position. Once panning stops, act compares the total distance with
 * sensitivity and passes LEFT, RIGHT or SAME_PLACE to the subclass's moveTo.
 */
package com.torromex.animarium.view.widgets;

import com.badlogic.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.animarium.IdiotsGame;

public abstract class SwipedScrollPane extends ScrollPane {

    public enum Direction {
        LEFT, RIGHT, SAME_PLACE
    }

    private static final String TAG = SwipedScrollPane.class.getSimpleName();
    private boolean scroll;
    private float previousX;
    /**
     * Minimum distance that counts as a swipe, 20% of the world width by default.
     */
    private float sensitivity = 0.2f * IdiotsGame.getWorldWidth();

    public SwipedScrollPane(Actor widget) {
        super(widget);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(scroll && !isPanning()) {
            scroll = false;
            Direction direction;
            // Example: world width 1000 gives 200; starting at 500, ending at 750 is RIGHT and
            // ending at 600 is SAME_PLACE.
            if(Math.abs(getScrollX() - previousX) > sensitivity)
                if(getScrollX() > previousX)
                    direction = Direction.RIGHT;
                else
                    direction = Direction.LEFT;
            else
                direction = Direction.SAME_PLACE;
            moveTo(direction);
        }
    }

    @Override
    protected void scrollX(float pixelsX) {
        super.scrollX(pixelsX);
        if(!scroll && isPanning()) {
            previousX = getScrollX();
            scroll = true;
        }
    }

    @Override
    protected void visualScrollX(float pixelsX) {
        // Visual scrolling is skipped while X scrolling is disabled.
        if(!isScrollingDisabledX())
            super.visualScrollX(pixelsX);
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public abstract void moveTo(Direction direction);
}
