/*
 * Advances the tutorial once a configured collector has items, and runs this check again after
 * every BUY event from the collectors.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.events.CollectorEvent;

public class OpenNeededIdiots extends TutorialActions  {

    @Override
    public void start() {
        subscription = GameManager.getInstance().getCollectorEvents()
                .filter((collectorEvent -> collectorEvent.event == Collector.Event.BUY))
                .subscribe((collectorEvent) -> check());
    }

    @Override
    public void check() {
        // The configured setting becomes an id by subtracting one, so a setting of 3 checks the
        // collector with id 2.
        int neededId = GameConfig.getInstance().getOpenIdiotsForSacrifice() - 1;
        Collector neededCollector = GameManager.getInstance().getGameModel().getCollectorById(neededId);
        if (neededCollector.hasItems()) {
            GameManager.getInstance().nextTutorialStep();
        }
    }


    @Override
    public Object[] getParameters(AssetManager assetManager) {
        // Unlike check, nothing is subtracted here, so a setting of 3 is passed on as 3.
        int neededId = GameConfig.getInstance().getOpenIdiotsForSacrifice();
        return new Object[]{neededId};
    }
}
