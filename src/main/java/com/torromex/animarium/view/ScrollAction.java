/*
 * Animates a scroll pane's horizontal scroll over time, interpolating from the position read when
 * the action begins to a fixed target. It handles both the scene2d.ui ScrollPane and the
 * com.badlogic ScrollPane, and leaves other targets unchanged.
 */
package com.torromex.animarium.view;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

public class ScrollAction extends TemporalAction {

    private final static String TAG = ScrollAction.class.getSimpleName();

    private float startScroll;

    private final float targetScroll;

    public ScrollAction(float targetScroll, float duration) {
        super(duration);
        this.targetScroll = targetScroll;
    }

    public ScrollAction(float targetScroll, float duration, Interpolation interpolation) {
        super(duration, interpolation);
        this.targetScroll = targetScroll;
    }

    @Override
    protected void begin() {
        super.begin();

        // Reading the start here rather than in the constructor makes a restarted action begin
        // from the current scroll.
        if (target instanceof ScrollPane) {
            startScroll = ((ScrollPane) target).getScrollX();
        } else if (target instanceof com.badlogic.ScrollPane) {
            startScroll = ((com.badlogic.ScrollPane) target).getScrollX();
        }
    }

    @Override
    protected void update(float percent) {
        // Example: start 100, target 300, percent 0.25 gives 150.
        float scroll = startScroll + (targetScroll - startScroll) * percent;
        if (target instanceof ScrollPane) {
            ((ScrollPane) target).setScrollX(scroll);
        } else if (target instanceof com.badlogic.ScrollPane) {
            ((com.badlogic.ScrollPane) target).setScrollX(scroll);
        }
    }

}
