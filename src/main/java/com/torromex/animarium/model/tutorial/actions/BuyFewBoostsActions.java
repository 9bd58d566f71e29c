/*
 * Counts artifact purchases and moves the tutorial on once the game model's collected-boost count
 * reaches its needed-boost count. start listens to artifact updates and keeps only BUY events.
 * Each one adds to the count stored in the model, then either advances the step or calls
 * needUpdateQuest. check applies the same threshold without counting, and getParameters returns
 * the current and needed counts.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.events.ArtifactEvent;

/** Buys few boosts. */
public class BuyFewBoostsActions extends TutorialActions {

  @Override
  public void start() {
    subscription = GameManager.getInstance().getArtifactsUpdate()
        .filter(artifactEvent -> artifactEvent.type == ArtifactEvent.Type.BUY)
        .subscribe(artifactEvent -> {
          // Each purchase adds exactly one: with 2 of 3 collected, a buy makes 3, the test below
          // passes and the step advances.
          GameManager.getInstance().getGameModel()
              .setCollectBoosts(GameManager.getInstance().getGameModel().getCollectBoosts() + 1);

          if (GameManager.getInstance().getGameModel().getCollectBoosts() >= GameManager.getInstance().getGameModel().getNeededBoosts()) {
            GameManager.getInstance().nextTutorialStep();
          } else {
            needUpdateQuest();
          }
        });
  }

  @Override
  public void check() {
    if (GameManager.getInstance().getGameModel().getCollectBoosts() >= GameManager.getInstance().getGameModel().getNeededBoosts()) {
      GameManager.getInstance().nextTutorialStep();
    }
  }

  @Override
  public Object[] getParameters(AssetManager assetManager) {
    return new Object[]{GameManager.getInstance().getGameModel().getCollectBoosts(), GameManager.getInstance().getGameModel().getNeededBoosts()};
  }
}
