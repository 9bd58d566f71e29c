/*
 * Compares a stored drug value in the game model with a needed value and advances the tutorial
 * when the stored value reaches it. Each lose-drugs emission updates the stored value, check
 * advances at once when the goal is already met, and getParameters exposes both numbers.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.animarium.controller.GameManager;

import java.math.BigInteger;

public class SpendFewDonateActions extends TutorialActions {

    @Override
    public void start() {
        subscription = GameManager.getInstance().getLoseDrugs()
                .subscribe((bigInteger) -> {
                    // The emitted BigInteger is converted with longValue and subtracted from the
                    // stored value, so a stored 5 minus an emission of 2 leaves 3. The same
                    // comparison as check then decides between advancing and refreshing the quest.
                    GameManager.getInstance().getGameModel().setCollectDrugs(GameManager.getInstance().getGameModel().getCollectDrugs() - bigInteger.longValue());
                    if (GameManager.getInstance().getGameModel().getCollectDrugs() >= GameManager.getInstance().getGameModel().getNeededDrugs()) {
                        GameManager.getInstance().nextTutorialStep();
                    } else {
                        needUpdateQuest();
                    }
                });
    }

    @Override
    public void check() {
        if (GameManager.getInstance().getGameModel().getCollectDrugs() >= GameManager.getInstance().getGameModel().getNeededDrugs()) {
            GameManager.getInstance().nextTutorialStep();
        }
    }

    @Override
    public Object[] getParameters(AssetManager assetManager) {
        return new Object[]{GameManager.getInstance().getGameModel().getCollectDrugs(),
                GameManager.getInstance().getGameModel().getNeededDrugs()};
    }
}
