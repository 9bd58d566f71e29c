/*
 * Shows a boost reward as a chest row: the multiplier text, the cur-boost icon and the localized
 * name in yellow.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.model.pricses.BoostPrise;

/**
 * View to show boost inside chest
 */
public class InsideBoostActor extends InsideChestActor {

    public InsideBoostActor(AssetManager manager, BoostPrise prise) {
        super(manager);

        // A boost value of 2 reads as ×2.
        String countStr = "\u00d7" + prise.boost.value;
        String nameStr = manager.get("i18n/bundle", I18NBundle.class).get("boost");

        Color labelsColor = Common.createColor(255, 230, 108);

        updateView(countStr, "cur-boost", nameStr, labelsColor);
    }
}
