/*
 * Advances the tutorial one step when the main screen emits the CHEST_THROWING blackout; any other
 * blackout is ignored, and check has nothing to do.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;

public class SellChestActions extends TutorialActions {

    @Override
    public void start() {
        subscription = MainScreenEvents.instance().getBlackouts()
                .filter((blackout) -> blackout == Blackout.CHEST_THROWING)
                .subscribe((blackout) -> GameManager.getInstance().nextTutorialStep());
    }

    @Override
    public void check() {

    }
}
