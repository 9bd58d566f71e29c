/*
 * Waits for the collector with the given id to be bought and then advances the tutorial one second
 * later; check advances at once if that collector already has items.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Timer;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Collector;

public class GetIdiotActions extends TutorialActions {
    /**
     * Protected so a subclass can set it before start builds its filter.
     */
    protected int id;

    public GetIdiotActions(int id) {
        this.id = id;
    }

    @Override
    public void start() {
        subscription = GameManager.getInstance().getCollectorEvents()
                .filter(collectorEvent -> collectorEvent.collector.getId() == id)
                .filter(collectorEvent -> collectorEvent.event == Collector.Event.BUY)
                .subscribe(collectorEvent -> {
                    // The step is stopped right away, while the advance itself waits for the
                    // scheduled task.
                    stop();
                    // The libGDX Timer delay is in seconds, so the next step starts one second
                    // after the buy.
                    Timer.schedule(new Timer.Task(){
                                       @Override
                                       public void run() {
                                           GameManager.getInstance().nextTutorialStep();
                                       }
                                   }
                            , 1);
                });
    }

    @Override
    public void check() {
        Collector collector = GameManager.getInstance().getGameModel().getCollectorById(id);
        // Any items on the collector count as it already being bought.
        if (collector.hasItems()) {
            GameManager.getInstance().nextTutorialStep();
        }
    }

    @Override
    public Object[] getParameters(AssetManager assetManager) {
        // The collector's display name, looked up through the asset manager, is the only text
        // parameter.
        String name = Common.getIdiotName(assetManager, GameManager.getInstance().getGameModel().getCollectorById(id));
        return new Object[] { name };
    }
}
