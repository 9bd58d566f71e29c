/*
 * Advances the tutorial one step each time the Rubby event stream emits true; false values are
 * dropped, and this step has nothing to check.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.torromex.animarium.controller.GameManager;

public class WakeUpRubbyActions extends TutorialActions {
    @Override
    public void start() {
        subscription = GameManager.getInstance().getRubbyEvents()
                .filter(aBoolean -> aBoolean)
                .subscribe(aBoolean -> GameManager.getInstance().nextTutorialStep());
    }

    @Override
    public void check() {
        // Nothing to do
    }
}
