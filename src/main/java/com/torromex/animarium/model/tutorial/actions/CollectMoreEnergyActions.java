/*
 * Moves the tutorial on once the model's energy reaches GameConfig's tutorial energy target,
 * rechecking on every ENERGY goods event.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;

public class CollectMoreEnergyActions extends TutorialActions {

  @Override
  public void start() {
    subscription = GameManager.getInstance().getGoodsEvents()
        .filter(goodsEvent -> goodsEvent.goods == GameManager.Goods.ENERGY)
        .subscribe(goodsEvent -> check());
  }

  @Override
  public void check() {
    if (GameManager.getInstance().getGameModel().getEnergy().compareTo(GameConfig.getInstance().getTutorialNeedEnergy()) >= 0) {
      GameManager.getInstance().nextTutorialStep();
    }
  }

  @Override
  public Object[] getParameters(AssetManager assetManager) {
    // The target is passed through Common.coolFormatString, so the parameter is a formatted
    // string, unlike the raw numbers given by the other energy steps.
    return new Object[]{Common.coolFormatString(GameConfig.getInstance().getTutorialNeedEnergy())};
  }
}
