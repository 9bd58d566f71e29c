/*
 * Shows a prize of figures as one figure next to a count badge. A placeholder figure is made when
 * the field is initialised, and refreshValue then draws an IdiotsPrise from ModelGenerator, swaps
 * in that prize's figure and writes the count. getPrise returns the latest prize.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.ModelGenerator;
import com.torromex.animarium.model.pricses.ChestPrise;
import com.torromex.animarium.model.pricses.IdiotsPrise;
import com.torromex.animarium.view.widgets.FontsGroup;

public class BlackJackPriseIdiotsActor extends BlackJackItemActor {
    private static final String TAG = BlackJackPriseIdiotsActor.class.getSimpleName();
    private final Label count;
    private IdiotsPrise prise;
    /**
     * Field initialisers run after super() and before the constructor body, so the figure exists
     * before the count is placed; idiotActor is still null inside this call, so nothing is
     * removed.
     */
    private IdiotActor idiotActor = createIdiot(0);

    public BlackJackPriseIdiotsActor(AssetManager assetManager) {
        super();
        Label.LabelStyle style = new Label.LabelStyle(Common.getNormalFont(), Common.getBaseColor());

        style.background = new TextureRegionDrawable(assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("count-bg"));
        count = new Label(null, style);
        // This runs after count is assigned, because it writes the count's text, and it replaces
        // the placeholder figure.
        refreshValue();

        count.setSize(Common.scale(34), Common.scale(38));
        count.setAlignment(Align.center);
        count.setPosition(idiotActor.getX() + 40, idiotActor.getY() + 60);

        FontsGroup fontsGroup = new FontsGroup();
        fontsGroup.addActor(count);

        // The final spot for the count is just right of centre, centred vertically by its unscaled
        // height.
        count.setPosition(getWidth() / 2 + 4, (getHeight() - Common.unscale(count.getHeight())) / 2);
        fontsGroup.addActor(count);

        addActor(fontsGroup);
    }

    /**
     * Swaps the single figure for a new one at scale 0.25 and returns it for the field
     * initialiser. Its right edge lands 16 right of the centre: for a width of 200 and a figure
     * width of 50, x = 100-50+16 = 66, so the edge is at 116.
     */
    private IdiotActor createIdiot(int id) {
        if (idiotActor != null) {
            idiotActor.remove();
        }

        idiotActor = new IdiotActor(id, 0.25f);
        idiotActor.setPosition((getWidth() / 2) - idiotActor.getWidth() + 16, (getHeight() - idiotActor.getHeight()) / 2);
        addActor(idiotActor);

        return idiotActor;
    }

    @Override
    public ChestPrise getPrise() {
        return prise;
    }

    @Override
    public void refreshValue() {
        prise = ModelGenerator.getInstance().createIdiotsPrise();
        createIdiot(prise.idiotsId);
        // A prize count of 5 shows as "5".
        count.setText(Integer.toString(prise.count));
    }
}
