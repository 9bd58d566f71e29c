/*
 * Shows the player's current boost percentage, sacrifice count and parts progress, reusing the
 * block layout of SacrificeResultActor with its own boost and brains blocks. makeBoostBlock places
 * the yellow block at the origin, and makeBrainsBlock stacks the pink block above it, so the
 * yellow block must exist first. updateByUpBrains refreshes every label only when the brains total
 * has changed since the last refresh.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;

import java.math.BigInteger;

public class CurrentBoostActor extends SacrificeResultActor {

    public CurrentBoostActor(AssetManager assetManager) {
        super(assetManager,false);

        // Empties the hidedActor list once the parent constructor has finished.
        hidedActor.clear();
        // Calls the parent version directly because this class overrides setSacrificeAbility with
        // an empty body.
        super.setSacrificeAbility(true);
    }

    @Override
    public void makeBrainsBlock(AssetManager assetManager) {
        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);
        TextureRegion bgTexture = atlas.findRegion("aircat-count-bg");

        // The four-pixel borders, converted by realScaleToInt, stay unstretched while the centre
        // of the region fills the block.
        NinePatch ninePatch = new NinePatch(bgTexture,
                Common.realScaleToInt(4), Common.realScaleToInt(4),
                Common.realScaleToInt(4), Common.realScaleToInt(4));

        pink = makeColorButtonDoubled(new NinePatchDrawable(ninePatch));
        // Sits 2 scaled units above the top of the yellow block, so yellow must already be built.
        pink.setPosition(yellow.getX(), yellow.getY() + yellow.getHeight() + Common.scale(2f));
        fontsGroup.addActor(pink);

        Image chestIcon = new Image(atlas.findRegion("cur-aircat"));
        chestIcon.setSize(Common.scale(24f), Common.scale(24f));
        // Both icons share unitIcon's x, so they line up in one column.
        chestIcon.setPosition(unitIcon.getX(), pink.getY() + Common.scale(32f));
        fontsGroup.addActor(chestIcon);

        BitmapFont fontNormalLabel = Common.getNormalFont();

        addBrain = new Label(null, new LabelStyle(fontNormalLabel, Common.getBaseColor()));
        addBrain.setAlignment(Align.right);
        // Right-aligned just left of the icon, so the count grows leftward as it gets longer.
        addBrain.setPosition(chestIcon.getX() - Common.scale(2f), chestIcon.getY() + Common.scale(11.5f));
        fontsGroup.addActor(addBrain);

        Label explainLabelBrain = new Label(assetManager.get("i18n/bundle", I18NBundle.class).get("sendIdiots"), new LabelStyle(Common.getSmallFont(), Common.getBaseColor()));
        explainLabelBrain.setAlignment(Align.right);
        explainLabelBrain.setPosition(pink.getX() + pink.getWidth() - Common.scale(8f), pink.getY() + Common.scale(19f));
        // With zero width and right alignment the caption ends at the x set above, 8 scaled units
        // inside the block's right edge.
        explainLabelBrain.setWidth(0);
        fontsGroup.addActor(explainLabelBrain);
    }

    @Override
    public void updateByUpBrains(){
        BigInteger currentBrains = GameManager.getInstance().getGameModel().getBrains();
        // A null lastUpBrains forces a refresh; after that, an unchanged brains total skips all
        // model reads.
        if (lastUpBrains == null || lastUpBrains.compareTo(currentBrains) != 0) {
            BigInteger value = GameManager.getInstance().getGameModel().getBoost().toBigInteger();
            // The boost is truncated to a whole number and rounded before formatting, then shown
            // as "+", the value and "%".
            value = getRoundedBigInteger(value);
            addBoost.setText("+" + Common.coolFormatString(value) + "%");

            addBrain.setText(Integer.toString(GameManager.getInstance().getGameModel().getSacrificeCount()));
            // Shows collected parts over needed parts, e.g. 3/10.
            unitsCount.setText(GameManager.getInstance().getGameModel().getParts() + "/" + GameManager.getInstance().getGameModel().getNeededParts());

            lastUpBrains = currentBrains;
        }
    }

    @Override
    public void makeBoostBlock(AssetManager assetManager) {
        I18NBundle bundle = assetManager.get("i18n/bundle", I18NBundle.class);

        yellow = makeColorButtonDoubled(Common.createColor(255, 230, 108));
        yellow.setX(0);
        yellow.setY(0);
        fontsGroup.addActor(yellow);

        boostIcon = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("cur-boost"));
        boostIcon.setSize(Common.scale(24f), Common.scale(24f));
        boostIcon.setPosition(unitIcon.getX(), yellow.getY() + Common.scale(32f));
        fontsGroup.addActor(boostIcon);

        BitmapFont fontNormalLabel = Common.getNormalFont();

        addBoost = new Label(null, new LabelStyle(fontNormalLabel, Common.getBaseColor()));
        addBoost.setAlignment(Align.right);
        addBoost.setPosition(boostIcon.getX() - Common.scale(4f), boostIcon.getY() + Common.scale(12f));
        fontsGroup.addActor(addBoost);

        boostExplain = new Label(bundle.get("boostForAll"), new LabelStyle(Common.getSmallFont(), Common.getBaseColor()));
        boostExplain.setAlignment(Align.right);
        // Same caption anchoring as the brains block, with zero width and right alignment.
        boostExplain.setPosition(yellow.getX() + yellow.getWidth() - Common.scale(8f), yellow.getY() + Common.scale(19f));
        boostExplain.setWidth(0);
        fontsGroup.addActor(boostExplain);

        hidedActor.add(addBoost);
        hidedActor.add(boostExplain);
    }

    @Override
    public void setSacrificeAbility(boolean sacrifice) {
    }
}
