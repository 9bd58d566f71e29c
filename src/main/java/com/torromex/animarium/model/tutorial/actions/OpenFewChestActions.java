/*
 * Counts chest openings toward a goal held in the game model and advances the tutorial once the
 * count reaches that goal. start increments the stored count for each OPENED chest event, check
 * advances at once when the goal is already met, and getParameters exposes both numbers.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Chest;
import com.torromex.animarium.model.events.ChestEvent;

public class OpenFewChestActions extends TutorialActions  {

    @Override
    public void start() {
        subscription = GameManager.getInstance().getChestEvents()
                .skip(GameManager.getInstance().getChestEvents().hasValue() ? 1 : 0)
                .filter((chestEvent) -> chestEvent.chest != null && chestEvent.chest.getState() == Chest.State.OPENED)
                .subscribe((event) ->   {
                    // The count is kept in the game model, which check and getParameters also
                    // read. For example, 2 of 3 becomes 3 and the step advances, while 1 of 3
                    // becomes 2 and the quest is refreshed instead.
                    GameManager.getInstance().getGameModel().setCollectChest(GameManager.getInstance().getGameModel().getCollectChest() + 1);
                    if (GameManager.getInstance().getGameModel().getCollectChest() >= GameManager.getInstance().getGameModel().getNeededChest()) {
                        GameManager.getInstance().nextTutorialStep();
                    } else {
                        needUpdateQuest();
                    }
                });
    }

    @Override
    public void check() {
        if (GameManager.getInstance().getGameModel().getCollectChest() >= GameManager.getInstance().getGameModel().getNeededChest()) {
            GameManager.getInstance().nextTutorialStep();
        }
    }

    @Override
    public Object[] getParameters(AssetManager assetManager) {
        // Collected count first, then needed count.
        return new Object[]{GameManager.getInstance().getGameModel().getCollectChest(),
                GameManager.getInstance().getGameModel().getNeededChest()};
    }
}
