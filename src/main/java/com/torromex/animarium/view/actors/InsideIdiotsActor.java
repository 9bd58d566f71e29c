package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.model.Chest;

/**
 * View to show idiots inside chest
 */
public class InsideIdiotsActor extends InsideChestActor {

    /**
     * Creates view showing idiots in chest
     *
     * @param manager - source of resources
     * @param chest   - chest to show
     */
    public InsideIdiotsActor(AssetManager manager, Chest chest) {
        super(manager);

        // Shown as a range with an em dash, so a minimum of 3 and a maximum of 5 gives "3—5".
        String countStr = chest.getData().minIdiots + "\u2014" + chest.getData().maxIdiots;
        String nameStr = manager.get("i18n/bundle", I18NBundle.class).get("idiots");

        // Uses the same blue as the energy title in the help panel.
        Color labelsColor = Common.createColor(77, 195, 255);

        updateView(countStr, "cur-unit", nameStr, labelsColor);
    }
}
