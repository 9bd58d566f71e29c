package com.torromex.animarium.model.tutorial.actions;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.tutorial.Tutorial;

/** Checking travel. */
public class CheckTravelActions extends TutorialActions {

  /**
   * There is no subscription; check() alone picks the next step.
   */
  @Override
  public void start() {
  }

  @Override
  public void check() {
    // The flag as it was when the step began; the step sets it once it has looked.
    boolean travelScreensShown = GameManager.getInstance().getGameModel().isShowTravelScreens();
    GameManager.getInstance().getGameModel().setShowTravelScreens(true);
    if (GameManager.getInstance().getGameModel().getSacrificeCount() > 0) {
      // Already travelled: jump to the END step, then advance past it
      GameManager.getInstance().nextTutorialStep(Tutorial.END);
      GameManager.getInstance().nextTutorialStep();

    } else if (travelScreensShown) {
      // Travel screens were already shown once, so the flow jumps straight to GET_FRED.
      GameManager.getInstance().nextTutorialStep(Tutorial.GET_FRED);

    } else {
      GameManager.getInstance().nextTutorialStep();
    }
  }

}
