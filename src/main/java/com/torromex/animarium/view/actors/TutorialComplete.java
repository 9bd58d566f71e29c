/*
 * Builds a strip as wide as the world and 20 units tall: a solid fill from Common's green colour
 * texture, with a 14x15 completion icon from the current atlas pack centred on it.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;

public class TutorialComplete extends Group {


    public TutorialComplete(AssetManager assetManager) {

        setSize(IdiotsGame.getWorldWidth(), 20);

        Image blackBackground = new Image(Common.getTexture(Common.getGreenColor()));
        blackBackground.setSize(getWidth(), getHeight());
        addActor(blackBackground);

        Image check = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("tutorial-quest-complete"));
        check.setSize(14, 15);
        // Centring works out vertically as y = (20 - 15) / 2 = 2.5.
        check.setPosition((getWidth() - check.getWidth())/2, (getHeight() - check.getHeight())/2);
        addActor(check);
    }

}
