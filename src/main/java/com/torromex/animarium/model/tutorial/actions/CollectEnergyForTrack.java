/*
 * Moves the tutorial on once energy covers the energy price of the artifact from
 * Common.getTutorialArtifact, rechecking on every ENERGY goods event.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.artifact.Artifact;

/** Checking for energy for track from Common.getTutorialArtifact(). */
public class CollectEnergyForTrack extends TutorialActions {

  /**
   * The artifact's price as a long, set by the latest check and returned by getParameters; it
   * stays 0 until check has run once.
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
    Artifact artifact = Common.getTutorialArtifact();
    value = artifact.getEnergyPrice().longValue();

    // The test uses the full BigInteger price; the long copy above serves only getParameters.
    if (GameManager.getInstance().getGameModel().getEnergy().compareTo(artifact.getEnergyPrice()) >= 0) {
      GameManager.getInstance().nextTutorialStep();
    }
  }

  @Override
  public Object[] getParameters(AssetManager assetManager) {
    return new Object[]{value};
  }
}
