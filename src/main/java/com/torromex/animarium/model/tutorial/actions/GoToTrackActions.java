/*
 * Advances the tutorial when the main screen emits the OPEN_SHOP blackout; other blackout values
 * are ignored.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;

public class GoToTrackActions extends TutorialActions{
    @Override
    public void start() {
        subscription = MainScreenEvents.instance().getBlackouts()
                .filter(blackout -> blackout == Blackout.OPEN_SHOP)
                .subscribe(blackout -> {
                    GameManager.getInstance().nextTutorialStep();
                });
    }

    /**
     * Empty, so only the blackout event ends this step.
     */
    @Override
    public void check() {

    }
}
