/*
 * Advances the tutorial once the player's energy reaches the configured town threshold, checking
 * it again each time an energy goods event arrives.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;

public class EnergyForTownActions extends TutorialActions {
    @Override
    public void start() {
        subscription = GameManager.getInstance().getGoodsEvents()
                .filter(goodsEvent -> goodsEvent.goods == GameManager.Goods.ENERGY)
                .subscribe(goodsEvent -> {
                    check();
                });
    }

    @Override
    public void check() {
        // compareTo returning zero or more means energy is at least the threshold, so reaching it
        // exactly also advances the step.
        if (GameManager.getInstance().getGameModel().getEnergy().compareTo(GameConfig.getInstance().getEnergyForTown()) >= 0) {
            GameManager.getInstance().nextTutorialStep();
        }
    }

    @Override
    public Object[] getParameters(AssetManager assetManager) {
        // Supplies the threshold, formatted by Common.coolFormatString, as the only text
        // parameter.
        return new Object[] { Common.coolFormatString(GameConfig.getInstance().getEnergyForTown()) };
    }
}
