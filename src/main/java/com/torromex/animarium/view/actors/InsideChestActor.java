/*
 * Base class for the rows that show chest contents. Each subclass calls updateView from its
 * constructor with the count text, atlas region, name and name colour. updateView builds a
 * translucent brown bar holding the count and icon, with a coloured name label beneath it, inside
 * a fixed 90 by 50 area in scaled units.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.model.GameConfig;

/**
 * Base view to show inside chest
 */
public class InsideChestActor extends Group {

    private static final float WIDTH = Common.scale(90);

    protected final AssetManager assetManager;
    protected final GameConfig config;

    /**
     * Lets callers plan their layouts before any row exists. It returns the same scaled 90 that
     * updateView uses.
     */
    public static float getActorWidth() {
        return WIDTH;
    }

    public InsideChestActor(AssetManager manager) {
        this.assetManager = manager;
        this.config = GameConfig.getInstance();
    }

    protected void updateView(String countStr, String regionName, String nameStr, Color nameColor) {
        Label.LabelStyle countStyle = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
        Label countLabel = new Label(countStr, countStyle);

        TextureRegion region = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion(regionName);

        Table table = new Table();
        // The count cell expands and aligns right, which pushes the text against the icon, or
        // against the bar's right side when the region is not found.
        table.add(countLabel).expand().right().padRight(Common.scale(6));
        if (region != null) {
            Image iconImage = new Image(region);
            table.add(iconImage).width(Common.scale(24)).height(Common.scale(24)).padRight(Common.scale(9));
        }
        table.setBackground(new TextureRegionDrawable(new TextureRegion(Common.getTexture(Common.createColor(90, 65, 52, 0.4f)))));
        table.setSize(Common.scale(90), Common.scale(40));
        // Raised by 10 so that the name label fits in the strip below it, at y 0.
        table.setPosition(0, Common.scale(10));
        addActor(table);

        setSize(WIDTH, Common.scale(50));

        Label nameLabel = new Label(nameStr, new Label.LabelStyle(Common.getSmallFont(), nameColor));
        nameLabel.pack();
        // The name's right edge lands at scaled 82, whatever its packed width.
        nameLabel.setPosition(Common.scale(82) - nameLabel.getWidth(), 0);
        addActor(nameLabel);
    }
}
