/*
 * Moves the tutorial on once the player owns enough items of one collector, whose id and target
 * count both come from the game model. start listens to collector events, keeps only BUY events
 * for that collector, and reruns check. check compares the collector's item count with the target.
 * getParameters returns the collector's name from Common.getIdiotName and the target count.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Collector;

/** Buys few idiots. */
public class BuyFewIdiotsActions extends TutorialActions {

  @Override
  public void start() {
    subscription = GameManager.getInstance().getCollectorEvents()
        .filter(collectorEvent -> collectorEvent.collector.getId() == GameManager.getInstance().getGameModel().getNeededCollector())
        .filter(collectorEvent -> collectorEvent.event == Collector.Event.BUY)
        .subscribe(collectorEvent -> check());
  }

  @Override
  public void check() {
    Collector collector = GameManager.getInstance().getGameModel().getCollectorById(GameManager.getInstance().getGameModel().getNeededCollector());
    // The greater-or-equal test also advances a step whose target was already met before any
    // purchase event arrives.
    if (collector.getItemsCount() >= GameManager.getInstance().getGameModel().getCollectorCount()) {
      GameManager.getInstance().nextTutorialStep();
    }
  }

  @Override
  public Object[] getParameters(AssetManager assetManager) {
    Collector collector = GameManager.getInstance().getGameModel().getCollectorById(GameManager.getInstance().getGameModel().getNeededCollector());
    return new Object[]{Common.getIdiotName(assetManager, collector), GameManager.getInstance().getGameModel().getCollectorCount()};
  }
}
