/*
 * Fills in the two colored blocks of a travel result panel for its superclass: a yellow boost
 * block at the origin and a pink brain block stacked above it. Each block places a doubled color
 * button, a currency icon lined up with the inherited unitIcon, a right-aligned amount label and a
 * small explanatory text from the i18n bundle, and it adds the amount and text to hidedActor.
 * makeBrainsBlock positions pink from yellow, so makeBoostBlock must have run first.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.common.Common;

import static com.torromex.animarium.common.Common.getBaseColor;
import static com.torromex.animarium.common.Common.getCurrentPack;
import static com.torromex.animarium.common.Common.getNormalFont;
import static com.torromex.animarium.common.Common.getSmallFont;

/**
 * Panel that shows the travel results with the brains and boost blocks.
 */
public class TravelResultsRightActor extends SacrificeResultActor {
    /**
     * Passes showParts through to the superclass unchanged.
     */
    public TravelResultsRightActor(AssetManager assetManager, boolean showParts) {
        super(assetManager, showParts);
    }

    public TravelResultsRightActor(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    public void makeBrainsBlock(AssetManager assetManager) {

        pink = makeColorButtonDoubled(Common.createColor(255, 76, 139));
        // Stacked PADDING units above the top of the yellow block, which makeBoostBlock must
        // already have created.
        pink.setPosition(yellow.getX(), yellow.getY() + yellow.getHeight() + PADDING);
        fontsGroup.addActor(pink);

        Image brainIcon = new Image(assetManager.get(getCurrentPack(), TextureAtlas.class).findRegion("cur-brains"));
        brainIcon.setSize(Common.scale(24), Common.scale(24));
        // Both currency icons sit in the same column as unitIcon, 32 scaled units above the bottom
        // of their block.
        brainIcon.setPosition(unitIcon.getX(), pink.getY() + Common.scale(32));
        fontsGroup.addActor(brainIcon);

        addBrain = new Label(null, new Label.LabelStyle(getNormalFont(), Color.WHITE));
        addBrain.setAlignment(Align.right);
        addBrain.setPosition(brainIcon.getX() - Common.scale(2), brainIcon.getY() + Common.scale(11.5f));
        fontsGroup.addActor(addBrain);

        Label brainExplain = new Label(assetManager.get("i18n/bundle", I18NBundle.class).get("forBoosts"),
                new Label.LabelStyle(getSmallFont(), Color.WHITE));
        brainExplain.setAlignment(Align.right);
        brainExplain.setPosition(pink.getX() + pink.getWidth() - Common.scale(8), pink.getY() + Common.scale(19));
        // A width of 0 with right alignment makes the text end at its x, 8 scaled units inside the
        // block's right edge, and grow leftward.
        brainExplain.setWidth(0f);
        fontsGroup.addActor(brainExplain);

        // Added to the superclass's hidedActor collection along with the matching boost labels.
        hidedActor.add(addBrain);
        hidedActor.add(brainExplain);

    }

    @Override
    public void makeBoostBlock(AssetManager assetManager) {
        I18NBundle bundle = assetManager.get("i18n/bundle", I18NBundle.class);

        yellow = makeColorButtonDoubled(Common.createColor(255, 230, 108));
        // The boost block anchors the stack at the origin of fontsGroup.
        yellow.setPosition(0, 0);
        fontsGroup.addActor(yellow);

        boostIcon = new Image(assetManager.get(getCurrentPack(), TextureAtlas.class).findRegion("cur-boost"));
        boostIcon.setSize(Common.scale(24), Common.scale(24));
        boostIcon.setPosition(unitIcon.getX(), yellow.getY() + Common.scale(32));
        fontsGroup.addActor(boostIcon);

        // The boost texts use the base color, while the brain block uses white.
        addBoost = new Label(null, new Label.LabelStyle(getNormalFont(), getBaseColor()));
        addBoost.setAlignment(Align.right);
        addBoost.setPosition(boostIcon.getX() - Common.scale(4), boostIcon.getY() + Common.scale(12));
        fontsGroup.addActor(addBoost);

        boostExplain = new Label(bundle.get("boostForAll"), new Label.LabelStyle(getSmallFont(), getBaseColor()));
        boostExplain.setAlignment(Align.right);
        boostExplain.setPosition(yellow.getX() + yellow.getWidth() - Common.scale(8), yellow.getY() + Common.scale(19));
        boostExplain.setWidth(0f);
        fontsGroup.addActor(boostExplain);

        hidedActor.add(addBoost);
        hidedActor.add(boostExplain);

    }
}
