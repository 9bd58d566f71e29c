/*
 * Advances the tutorial one step when the main screen emits CLOSE_CHEST, so the step completes on
 * closing a chest, not on opening one.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.ViewEvents;

public class OpenChestAction extends TutorialActions {

    @Override
    public void start() {
        subscription = MainScreenEvents.instance().getViewEvents()
                .filter((viewEvents) -> viewEvents == ViewEvents.CLOSE_CHEST)
                .subscribe((event) ->  GameManager.getInstance().nextTutorialStep());
    }

    /**
     * This step has nothing to check because only the event stream moves it on.
     */
    @Override
    public void check() {

    }
}
