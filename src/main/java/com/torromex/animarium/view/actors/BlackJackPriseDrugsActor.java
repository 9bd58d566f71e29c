/*
 * Shows a drugs prize as a table that pairs an amount label with the drugs icon over a ninepatch
 * background sized to the whole item. refreshValue takes a new ResourcePrice from ModelGenerator
 * and writes its value into the label, and getPrise returns that price.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.ModelGenerator;
import com.torromex.animarium.model.pricses.ChestPrise;
import com.torromex.animarium.model.pricses.ResourcePrice;
import com.torromex.animarium.view.widgets.FontsGroup;

public class BlackJackPriseDrugsActor extends BlackJackItemActor {

    private final Label drugsLabel;
    private ResourcePrice price;

    public BlackJackPriseDrugsActor(AssetManager assetManager) {

        FontsGroup fontsGroup = new FontsGroup();
        Table drugsButton = new Table();
        // The table covers the item's full area and is given scaled sizes because it lives inside
        // a FontsGroup.
        drugsButton.setSize(Common.scale(getWidth()), Common.scale(getHeight()));
        Label.LabelStyle style = new Label.LabelStyle(Common.getLargeFont(), Color.WHITE);
        TextureRegion region = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("shop-drugs-item-top-bg");

        // Every split is a scaled 4, so the corners stay fixed while the centre stretches to the
        // item's size.
        NinePatch patch = new NinePatch(region,
                Common.realScaleToInt(4f),
                Common.realScaleToInt(4f),
                Common.realScaleToInt(4f),
                Common.realScaleToInt(4f));

        Drawable background = new NinePatchDrawable(patch);

        drugsLabel = new Label(null, style);

        // This call must follow the assignment of drugsLabel, because refreshValue sets its text;
        // the first price is therefore picked before the table is built.
        refreshValue();

        drugsButton.add(drugsLabel).padLeft(Common.scale(4));
        Image drugs = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("cur-drugs"));
        drugsButton.add(drugs).width(Common.scale(24)).height(Common.scale(24));

        drugsButton.setBackground(background);
        fontsGroup.addActor(drugsButton);

        addActor(fontsGroup);
    }

    @Override
    public ChestPrise getPrise() {
        return price;
    }

    @Override
    public void refreshValue() {
        price = ModelGenerator.getInstance().createDrugPrise();
        // Each call replaces the held price, so getPrise always matches the amount on screen.
        drugsLabel.setText(price.value.toString());
    }
}
