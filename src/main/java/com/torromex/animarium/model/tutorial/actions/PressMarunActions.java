/*
 * Counts presses on the main screen and advances the tutorial after three of them. The count is
 * kept in the game model through GameManager, so check and getParameters see the same value.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.view.controllers.MainScreenEvents;

public class PressMarunActions extends TutorialActions {

    private static final String TAG = PressMarunActions.class.getSimpleName();

    @Override
    public void start() {
        subscription = MainScreenEvents.instance().getOverTouch()
                .filter((overtouch) -> !overtouch)
                .subscribe((aBoolean) -> {
                    GameManager.getInstance().incrementPressCount();
                    // Three is a fixed threshold that check also uses, and below it the quest is
                    // refreshed instead.
                    if (GameManager.getInstance().getGameModel().getPressCount() >= 3) {
                        GameManager.getInstance().nextTutorialStep();
                    } else {
                        needUpdateQuest();
                    }
                });
    }

    @Override
    public void check() {
        if (GameManager.getInstance().getGameModel().getPressCount() >= 3) {
            GameManager.getInstance().nextTutorialStep();
        }
    }

    @Override
    public Object[] getParameters(AssetManager assetManager) {
        // Reports the number of the next press, so a stored count of 1 gives 2.
        return new Object[]{GameManager.getInstance().getGameModel().getPressCount() + 1};
    }
}
