/*
 * Shows a drugs or brains reward range for a chest. Text, icon and colour are chosen from the
 * price's good, and the minimum and maximum are read from the chest data.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.model.Chest;
import com.torromex.animarium.model.pricses.ResourcePrice;

/**
 * View to show resource inside chest
 */
public class InsideResourcesActor extends InsideChestActor {

    /**
     * Creates view showing chest resources
     *
     * @param manager - source of resources
     * @param price   - price description
     * @param chest   - chest to show
     */
    public InsideResourcesActor(AssetManager manager, ResourcePrice price, Chest chest) {
        super(manager);

        String countStr = null;
        String nameStr = null;
        String regionName = null;
        Color labelsColor = null;

        I18NBundle bundle = manager.get("i18n/bundle", I18NBundle.class);

        // Only DRUGS and BRAIN assign the four values. Their colours match the drugs and brains
        // titles in HelpActor.
        switch (price.good) {
            case DRUGS:
                // A minimum of 10 and a maximum of 25 display as 10 and 25 joined by an em dash.
                countStr = chest.getData().minDrugs + "\u2014" + chest.getData().maxDrugs;
                nameStr = bundle.get("drugs");
                regionName = "cur-drugs";
                labelsColor = Common.createColor(92, 213, 63);
                break;
            case BRAIN:
                countStr = chest.getData().minBrains + "\u2014" + chest.getData().maxBrains;
                nameStr = bundle.get("brains");
                regionName = "cur-brains";
                labelsColor = Common.createColor(255, 76, 139);
                break;
        }

        updateView(countStr, regionName, nameStr, labelsColor);
    }
}
