/*
 * Builds a fixed placeholder for a shop with no boosts: an image centred horizontally at y 182,
 * with two grey centred captions stacked under it. Every element goes into one FontsGroup that
 * uses the batch colour, so tinting or fading this group reaches the image and both labels.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.view.widgets.FontsGroup;

/**
 * Empty boosts view
 */
public class EmptyShopActor extends Group {

    public EmptyShopActor(AssetManager manager) {
        I18NBundle bundle = manager.get("i18n/bundle", I18NBundle.class);

        Image emptyShopImage = new Image(manager.get(Common.getCurrentPack(),
                TextureAtlas.class).findRegion("shop-empty-image"));

        float imageWidth = Common.scale(240);
        // Height keeps the region's aspect ratio at the scaled width of 240; a 480×360 region
        // gives a height of 0.75 times Common.scale(240).
        float imageHeight = emptyShopImage.getHeight() * imageWidth / emptyShopImage.getWidth();

        emptyShopImage.setSize(imageWidth, imageHeight);
        emptyShopImage.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(imageWidth)) / 2, 182);

        FontsGroup group = new FontsGroup();
        group.setUseBatchColor(true);
        group.addActor(emptyShopImage);

        Color labelsColor = Common.createColor(156, 164, 168);

        String boostString = bundle.get("noBoosts");
        Label noBoostsLabel = new Label(boostString, new Label.LabelStyle(Common.getNormalFont(), labelsColor));
        noBoostsLabel.setAlignment(Align.center);
        // With zero width and centre alignment, the label's x becomes the centre of its text, so
        // an x of half the world width centres it.
        noBoostsLabel.setWidth(0);
        noBoostsLabel.setPosition(IdiotsGame.getWorldWidth() / 2, emptyShopImage.getY() - Common.unscale(noBoostsLabel.getHeight()) - 4);
        group.addActor(noBoostsLabel);

        String pumpBoosts = bundle.get("pump");
        Label pumpBoostsLabel = new Label(pumpBoosts, new Label.LabelStyle(Common.getCustomSizeFont(13), labelsColor));
        pumpBoostsLabel.setAlignment(Align.center);
        pumpBoostsLabel.setWidth(0);
        // Placed 10 units under the first caption, with its own unscaled height subtracted so that
        // its top edge sits at that gap.
        pumpBoostsLabel.setPosition(IdiotsGame.getWorldWidth() / 2, noBoostsLabel.getY() - Common.unscale(pumpBoostsLabel.getHeight()) - 10);
        group.addActor(pumpBoostsLabel);

        addActor(group);
    }
}
