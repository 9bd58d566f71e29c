/*
 * Reuses GetIdiotActions for the collector the game model marks as needed, read when the step
 * starts.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.animarium.controller.GameManager;

public class GetSomeIdiotsActions extends GetIdiotActions {
    public GetSomeIdiotsActions() {
        super(0);
    }

    @Override
    public void start() {
        // Must be set before super.start, whose filter compares against id; the constructor's 0 is
        // replaced here.
        id = GameManager.getInstance().getGameModel().getNeededCollector();
        super.start();
    }

    /**
     * Empty, so an owned collector does not advance this step.
     */
    @Override
    public void check() {

    }

    @Override
    public Object[] getParameters(AssetManager assetManager) {
        return super.getParameters(assetManager);
    }
}
