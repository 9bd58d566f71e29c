/*
 * Counts closed chests received after start in the game model and advances the tutorial once the
 * count reaches the needed number, either on an event or through check.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Chest;

/**
 * Player received few chests, but not more than need
 */
public class GetFewChestActions extends TutorialActions {

    @Override
    public void start() {
        subscription = GameManager.getInstance().getChestEvents()
            .skip(GameManager.getInstance().getChestEvents().hasValue() ? 1 : 0)
            .filter(chestEvent -> chestEvent.chest != null && chestEvent.chest.getState() == Chest.State.CLOSED)
            .subscribe(event -> {
                // The counter lives in the game model rather than in this object, so check and
                // getParameters read the same value.
                GameManager.getInstance().getGameModel().setCollectChest(GameManager.getInstance().getGameModel().getCollectChest()+1);
                if(GameManager.getInstance().getGameModel().getCollectChest() >= GameManager.getInstance().getGameModel().getNeededChest()) {
                    GameManager.getInstance().nextTutorialStep();
                } else {
                    // Below the target the step stays active; for example, collecting 1 of 3 calls
                    // needUpdateQuest and keeps waiting.
                    needUpdateQuest();
                }
            });
    }

    @Override
    public void check() {
        if(GameManager.getInstance().getGameModel().getCollectChest() >= GameManager.getInstance().getGameModel().getNeededChest()){
            GameManager.getInstance().nextTutorialStep();
        }
    }

    @Override
    public Object[] getParameters(AssetManager assetManager) {
        // Collected count first, then needed count.
        return new Object[] { GameManager.getInstance().getGameModel().getCollectChest(), GameManager.getInstance().getGameModel().getNeededChest() };
    }
}
