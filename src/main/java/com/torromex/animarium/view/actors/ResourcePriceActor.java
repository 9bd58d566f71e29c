/*
 * Draws a centred price display for one resource: a large resource icon, the amount in a
 * resource-specific font and colour to its left, and the capitalised resource name beneath.
 * `generateFonts` fills static fonts and colours shared by every instance, so it must run before
 * any constructor call, or the label gets a null font. The constructor maps the price's good to
 * its icon, name, font and colour, then lays out the three elements around the icon.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.model.pricses.ResourcePrice;
import com.torromex.animarium.view.widgets.FontsGroup;

public class ResourcePriceActor extends AnimatedGroup {
    private static final String TAG = ResourcePriceActor.class.getSimpleName();

    /**
     * Shared across instances; each is assigned only in `generateFonts`.
     */
    private static BitmapFont drugsFonts;
    private static Color drugsColor;

    private static BitmapFont brainFonts;
    private static Color brainColor;

    private static BitmapFont energyFonts;
    private static Color energyColor;

    public static void generateFonts() {
        // All three resources use a font of the same custom size (45) and differ only by colour.
        drugsFonts = Common.getCustomSizeFont(45);
        drugsColor = Common.createColor(92, 213, 63);

        brainFonts = Common.getCustomSizeFont(45);
        brainColor = Common.createColor(255, 76, 139);

        energyFonts = Common.getCustomSizeFont(45);
        energyColor = Common.createColor(77, 195, 255);
    }

    public ResourcePriceActor(AssetManager assetManager, ResourcePrice price) {
        I18NBundle bundle = assetManager.get("i18n/bundle", I18NBundle.class);

        String resourceIcon;
        String resourceName;
        BitmapFont resFont;
        Color resColor;
        // BRAIN, DRUGS and ENERGY are the only supported goods; any other value throws before any
        // actor is created.
        switch(price.good) {
            case BRAIN:
                resourceIcon = "cur-brains-big";
                resourceName = Common.capitalizeFirstLetter(bundle.get("brains"));
                resFont = brainFonts;
                resColor = brainColor;
                break;
            case DRUGS:
                resourceIcon = "cur-drugs-big";
                // Only the drugs name gets an exclamation mark appended.
                resourceName = Common.capitalizeFirstLetter(bundle.get("drugs")) + "!";
                resFont = drugsFonts;
                resColor = drugsColor;
                break;
            case ENERGY:
                resourceIcon = "cur-energy";
                resourceName = Common.capitalizeFirstLetter(bundle.get("energy"));
                resFont = energyFonts;
                resColor = energyColor;
                break;
            default:
                throw new RuntimeException("Not supported good!");
        }

        Image priceIcon = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).
                findRegion(resourceIcon));
        // The icon's left edge, not its centre, sits at the horizontal midpoint. Vertically it is
        // placed at (world height - 64) / 2.
        priceIcon.setPosition(IdiotsGame.getWorldWidth() / 2,
                (IdiotsGame.getWorldHeight() - 64) / 2);
        priceIcon.setSize(72, 72);
        addActor(priceIcon);

        Label priceText = new Label(price.value.toString(), new Label.LabelStyle(resFont, resColor));
        priceText.pack();
        // The amount is right-aligned 12 units left of the icon and vertically centred on it. For
        // an unscaled text width of 40, x = icon x - 52.
        priceText.setPosition(priceIcon.getX() - Common.unscale(priceText.getWidth()) - 12,
                priceIcon.getY() + (priceIcon.getHeight() - Common.unscale(priceText.getHeight())) / 2);

        Label resName = new Label(resourceName, new Label.LabelStyle(Common.getNormalFont(), Color.WHITE));
        resName.pack();
        // The name is centred horizontally and placed 14 units below the icon's bottom edge.
        resName.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(resName.getWidth())) / 2,
                priceIcon.getY() - Common.unscale(resName.getHeight()) - 14);

        FontsGroup fontsGroup = new FontsGroup();
        fontsGroup.addActor(priceText);
        fontsGroup.addActor(resName);
        fontsGroup.setUseBatchColor(true);
        addActor(fontsGroup);
    }

    @Override
    public void startAnimation() {
    }
}
