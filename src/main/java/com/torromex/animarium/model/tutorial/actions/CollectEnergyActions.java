/*
 * Moves the tutorial on once the model's energy reaches the first-tutorial amount set in
 * GameConfig. start reruns check on every ENERGY goods event, and getParameters returns the raw
 * configured amount.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;

import java.math.BigInteger;

public class CollectEnergyActions extends TutorialActions {

  @Override
  public void start() {
    subscription = GameManager.getInstance().getGoodsEvents()
        .filter(goodsEvent -> goodsEvent.goods == GameManager.Goods.ENERGY)
        .subscribe(goodsEvent -> check());
  }

  @Override
  public void check() {
    // The configured long is wrapped as a BigInteger so it can be compared with the energy total;
    // being exactly equal to it is enough to advance.
    if (GameManager.getInstance().getGameModel().getEnergy().compareTo(BigInteger.valueOf(GameConfig.getInstance().getFirstTutorialCollectEnergy())) >= 0) {
      GameManager.getInstance().nextTutorialStep();
    }
  }

  @Override
  public Object[] getParameters(AssetManager assetManager) {
    return new Object[]{GameConfig.getInstance().getFirstTutorialCollectEnergy()};
  }
}
