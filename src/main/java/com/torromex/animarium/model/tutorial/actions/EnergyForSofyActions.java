/*
 * Moves the tutorial on once energy reaches the item price of the collector with id 1, rechecking
 * on every ENERGY goods event.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Collector;

/** Energy for first collector. */
public class EnergyForSofyActions extends TutorialActions {

  /**
   * The item price as a long, refreshed by each check and returned by getParameters; it is 0
   * before the first check.
   */
  private long value;

  @Override
  public void start() {
    subscription = GameManager.getInstance().getGoodsEvents()
        .filter(goodsEvent -> goodsEvent.goods == GameManager.Goods.ENERGY)
        .subscribe(goodsEvent -> check());
  }

  @Override
  public void check() {
    Collector collector = GameManager.getInstance().getGameModel().getCollectorById(1);
    value = collector.getItemPrice().longValue();

    // Equal values count: energy 50 against a price of 50 gives compareTo 0, and the step
    // advances.
    if (GameManager.getInstance().getGameModel().getEnergy().compareTo(collector.getItemPrice()) >= 0) {
      GameManager.getInstance().nextTutorialStep();
    }
  }

  @Override
  public Object[] getParameters(AssetManager assetManager) {
    return new Object[]{value};
  }
}
