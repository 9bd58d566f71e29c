/*
 * Shows a boost prize as a collector figure in the left half with a boxed "×value" label at the
 * right edge. refreshValue draws a fresh BoostPrise from ModelGenerator, swaps the figure for that
 * prize's collector and rewrites the label. getPrise returns the latest prize.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.ModelGenerator;
import com.torromex.animarium.model.pricses.BoostPrise;
import com.torromex.animarium.model.pricses.ChestPrise;
import com.torromex.animarium.view.widgets.FontsGroup;

public class BlackJackPriseBoostsActor extends BlackJackItemActor {
    private static final String TAG = BlackJackPriseBoostsActor.class.getSimpleName();

    private BoostPrise prise;

    private IdiotActor idiotActor;
    
    private final Label boost;

    public BlackJackPriseBoostsActor(AssetManager assetManager) {
        super();

        // Placeholder figure with id 0; refreshValue replaces it during construction.
        createIdiot(0);

        FontsGroup fontsGroup = new FontsGroup();
        fontsGroup.setUseBatchColor(true);

        Label.LabelStyle style = new Label.LabelStyle(Common.getCustomSizeFont(36), Common.createColor(255, 230, 108));
        TextureRegion region = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("shop-item-bg");
        NinePatch patch = new NinePatch(region,
                Common.realScaleToInt(6f),
                Common.realScaleToInt(6f),
                Common.realScaleToInt(6f),
                Common.realScaleToInt(6f)
        );
        style.background = new NinePatchDrawable(patch);
        boost = new Label(null, style);
        // This call must come after boost is assigned, because refreshValue writes its text.
        refreshValue();
        boost.setSize(Common.scale(85), Common.scale(getHeight()));
        // Puts the label's right edge on the actor's right edge, turning its scaled width back
        // with unscale.
        boost.setX(getWidth() - Common.unscale(boost.getWidth()));
        boost.setAlignment(Align.center);

        fontsGroup.addActor(boost);

        addActor(fontsGroup);
    }

    /**
     * Removes any previous figure so only one is ever attached. It then adds a new one at scale
     * 0.22, centred vertically and centred in the left half. For example, an actor width of 200
     * and a figure width of 40 give x = (100-40)/2 = 30, which puts the figure's centre at 50.
     */
    public void createIdiot(int id) {
        if (idiotActor != null) {
            idiotActor.remove();
        }

        idiotActor = new IdiotActor(id, 0.22f);
        idiotActor.setY((getHeight() - idiotActor.getHeight()) / 2);
        idiotActor.setX(((getWidth() / 2) - idiotActor.getWidth()) / 2);
        addActor(idiotActor);
    }

    @Override
    public void refreshValue() {
        prise = ModelGenerator.getInstance().createBoostPrise();
        createIdiot(prise.collectorId);
        // For a boost value of 3 the label reads "×3".
        boost.setText("×" + prise.boost.value);
    }

    @Override
    public ChestPrise getPrise() {
        return prise;
    }
}
