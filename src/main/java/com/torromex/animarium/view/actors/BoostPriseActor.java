/*
 * Lays out a static prize panel for a boost. The collector's character sits on the left, a wrapped
 * description with a nine-patch background sits to its right, and a large "x" plus boost value
 * header is centered above the text. The collector is looked up through GameManager by the prize's
 * collectorId so it can be named in the localized "injection" message. Labels go into a FontsGroup
 * whose sizes are in scaled units, so positions mix Common.scale and Common.unscale.
 * startAnimation is overridden empty, so no animation runs.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.model.pricses.BoostPrise;
import com.torromex.animarium.view.widgets.FontsGroup;

/**
 * Shows boost prise
 */
public class BoostPriseActor extends AnimatedGroup {

    private static final int PADDING = 12;

    public BoostPriseActor(AssetManager assetManager, BoostPrise prise) {
        I18NBundle bundle = assetManager.get("i18n/bundle", I18NBundle.class);

        Collector collector = GameManager.getInstance()
                .getGameModel()
                .getCollectorById(prise.collectorId);

        FontsGroup fontsGroup = new FontsGroup();
        fontsGroup.setUseBatchColor(true);
        //Add idiot actor
        IdiotActor idiotActor = new IdiotActor(prise.collectorId, 0.3f);
        // Vertically centered in the world height minus 64 units.
        idiotActor.setPosition(
                idiotActor.getWidth() / 2f + PADDING,
                (IdiotsGame.getWorldHeight() - 64 - idiotActor.getHeight()) / 2f
        );
        addActor(idiotActor);

        //Make text
        float textX = idiotActor.getX() + idiotActor.getWidth() / 2f + PADDING;
        Label.LabelStyle labelStyle = new Label.LabelStyle(Common.getCustomSizeFont(13), Common.getBaseColor());
        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);
        TextureRegion backgroundRegion = atlas.findRegion("shop-item-bg");
        // Six-unit corners, converted to integer scaled pixels, keep the background edges from
        // stretching.
        final NinePatch ninePatch = new NinePatch(backgroundRegion, Common.realScaleToInt(6), Common.realScaleToInt(6), Common.realScaleToInt(6), Common.realScaleToInt(6));
        labelStyle.background = new NinePatchDrawable(ninePatch);
        Label text = new Label(null, labelStyle);
        text.setText(bundle.format("injection", Common.getIdiotName(assetManager, collector), prise.boost.value));

        text.pack();
        // Width fills the space from textX to PADDING before the right edge; pack runs before
        // wrapping is turned on.
        text.setWidth(Common.scale(IdiotsGame.getWorldWidth() - textX - PADDING));
        text.setWrap(true);
        // Adds PADDING of scaled space to the wrapped text's preferred height, giving room inside
        // the background.
        text.setHeight(text.getPrefHeight() + Common.scale(PADDING));
        // Centers the text box vertically on the character, converting its scaled height back to
        // world units.
        text.setPosition(
                textX,
                idiotActor.getY() + (idiotActor.getHeight() - Common.unscale(text.getHeight())) / 2f
        );
        fontsGroup.addActor(text);

        //Add boost header
        BitmapFont bitmapFont = assetManager.get(Common.getCurrentFontFolder() + "rubik.fnt", BitmapFont.class);
        Label.LabelStyle headerStyle = new Label.LabelStyle(bitmapFont, Common.createColor(0xff, 0xe6, 0x6c));
        Label header = new Label("x" + prise.boost.value, headerStyle);
        header.setAlignment(Align.top);
        // The header is centered horizontally and sits 8 units above the top of the text box.
        header.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(header.getWidth())) / 2,
                text.getY() + Common.unscale(text.getHeight()) + 8
        );
        fontsGroup.addActor(header);

        fontsGroup.setUseBatchColor(true);
        addActor(fontsGroup);
    }

    @Override
    public void startAnimation() {
    }
}
