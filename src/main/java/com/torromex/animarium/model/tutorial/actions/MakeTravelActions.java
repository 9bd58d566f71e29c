/*
 * Moves the tutorial on one step when the main screen reports FINISH_TRAVEL; the step only listens
 * for that event, so check has nothing to do.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.ViewEvents;

public class MakeTravelActions extends TutorialActions {

    @Override
    public void start() {
        // The subscription is stored so stop can end it, and any other view event is filtered out.
        subscription = MainScreenEvents.instance().getViewEvents()
                .filter((viewEvents) -> viewEvents == ViewEvents.FINISH_TRAVEL)
                .subscribe((viewEvents) -> GameManager.getInstance().nextTutorialStep());
    }

    @Override
    public void check() {

    }
}
