/*
 * Builds a fixed-width collector tile that shows the aircat image, a localized caption, a unit
 * icon and a parts counter, each right-aligned 10 units in from the image's right edge.
 * updateAircat refreshes the counter from the game model, and the collector-related overrides
 * return empty values or do nothing.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.view.widgets.FontsGroup;

public class AircatActor extends CollectorActor {

    /**
     * getWidth returns this value whatever size is set later, so layout always sees 125.
     */
    private static final int WIDTH = 125;
    private Label parts;

    public AircatActor(AssetManager assetManager) {
        super(assetManager, null);
    }

    @Override
    protected void makeView(AssetManager assetManager) {
        setSize(WIDTH, 140);

        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);

        Image aircat = new Image(atlas.findRegion("aircat"));
        aircat.setSize(getWidth(), 41);
        aircat.setPosition(0, 4);
        addActor(aircat);

        FontsGroup fontsGroup = new FontsGroup();

        com.badlogic.gdx.scenes.scene2d.ui.Label idiots =
                new com.badlogic.gdx.scenes.scene2d.ui.Label(
                        assetManager.get("i18n/bundle", I18NBundle.class).get("newIdiotsParts"),
                        new Label.LabelStyle(Common.getSmallFont(), Common.createColor(77, 195, 255)));
        // With zero width and right alignment, the text's right edge sits at the label's x, here 0
        // + 125 - 0 - 10 = 115, at y = 4 + 41 + 12 = 57.
        idiots.setWidth(0);
        idiots.setAlignment(Align.right);
        idiots.setPosition(aircat.getX() + aircat.getWidth() - idiots.getWidth() - 10,
                aircat.getY() + aircat.getHeight() + 12);
        fontsGroup.addActor(idiots);

        Image unitIcon = new Image(atlas.findRegion("cur-unit"));
        unitIcon.setSize(24, 24);
        // The icon's right edge also sits 10 in from the image edge: x = 125 - 24 - 10 = 91.
        unitIcon.setPosition(aircat.getX() + aircat.getWidth() - unitIcon.getWidth() - 10,
                idiots.getY() + Common.unscale(idiots.getHeight()));
        addActor(unitIcon);

        parts = new com.badlogic.gdx.scenes.scene2d.ui.Label(null,
                new Label.LabelStyle(Common.getNormalFont(), Common.createColor(77, 195, 255)));
        parts.setAlignment(Align.right);
        // The counter ends 4 units left of the icon (x 87) and is centred vertically on the
        // 24-high icon.
        parts.setPosition(
                unitIcon.getX() - 4,
                unitIcon.getY() + (unitIcon.getHeight() - Common.unscale(parts.getHeight())) / 2
        );
        fontsGroup.addActor(parts);

        addActor(fontsGroup);
    }

    @Override
    protected void checkState() {

    }

    /**
     * Does nothing until makeView has created the label. The text reads like 3/10, and zeroing the
     * width keeps its right edge anchored after the text changes.
     */
    public void updateAircat() {
        if (parts != null) {
            parts.setText(GameManager.getInstance().getGameModel().getParts() + "/" +
                    GameManager.getInstance().getGameModel().getNeededParts());
            parts.setWidth(0);
        }
    }

    @Override
    public boolean haveMessage() {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public Collector getCollector() {
        return null;
    }

    @Override
    public void showActor() {

    }

    @Override
    public float getWidth() {
        return WIDTH;
    }
}
