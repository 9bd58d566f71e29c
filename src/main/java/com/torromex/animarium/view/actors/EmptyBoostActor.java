/*
 * Shows an InsideChestActor with no content by passing null to updateView.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.assets.AssetManager;

public class EmptyBoostActor extends InsideChestActor {

    public EmptyBoostActor(AssetManager manager) {
        super(manager);

        updateView(null, null, null, null);
    }
}
