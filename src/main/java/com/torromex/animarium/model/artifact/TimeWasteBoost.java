/*
 * Skips game time by advancing the game model through act, passing true as its flag.
 */
package com.torromex.animarium.model.artifact;

import com.torromex.animarium.controller.GameManager;

public class TimeWasteBoost {

    public void apply(long time) {
        GameManager.getInstance().getGameModel().act(time, true);
    }

}
