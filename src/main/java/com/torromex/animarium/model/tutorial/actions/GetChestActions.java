/*
 * Advances the tutorial step when a chest event carries a closed chest.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Chest;

/**
 * Player receives a closed chest
 */
public class GetChestActions extends TutorialActions {
    @Override
    public void start() {
        subscription = GameManager.getInstance().getChestEvents()
                .filter(chestEvent -> chestEvent.chest != null && chestEvent.chest.getState() == Chest.State.CLOSED)
                .subscribe(chestEvent -> {
                    GameManager.getInstance().nextTutorialStep();
                });
    }

    /**
     * Empty, so only a new chest event can finish this step.
     */
    @Override
    public void check() {

    }

}
