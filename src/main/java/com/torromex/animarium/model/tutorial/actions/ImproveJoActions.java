/*
 * Advances the tutorial once collector 0 holds at least the configured tutorial level of items,
 * rechecking after each buy event for that collector.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.model.GameConfig;

public class ImproveJoActions extends TutorialActions {
    private final int id = 0;
    public ImproveJoActions() {}

    @Override
    public void start() {
        subscription = GameManager.getInstance().getCollectorEvents()
                .filter(collectorEvent -> collectorEvent.event == Collector.Event.BUY)
                .filter(collectorEvent -> collectorEvent.collector.getId() == id)
                .subscribe(collectorEvent -> {
                    check();
                });
    }

    @Override
    public void check() {
        // For example, with a needed level of 3, two items keep the step open and the third buy
        // advances it.
        if (GameConfig.getInstance().getNeededLevelInTutorial() <= GameManager.getInstance().getGameModel().getCollectorById(id).getItemsCount()) {
            GameManager.getInstance().nextTutorialStep();
        }
    }

    /**
     * JsonIgnore keeps Jackson from treating this getter as a property when the object is
     * serialized.
     */
    @Override
    @JsonIgnore
    public Object[] getParameters(AssetManager assetManager) {
        return new Object[] { GameConfig.getInstance().getNeededLevelInTutorial() };
    }
}
