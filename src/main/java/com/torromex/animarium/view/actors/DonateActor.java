/*
 * Builds a fixed 128x72 card for one Purchase: a nine-patch background, then either a formatted
 * drug amount with a currency icon or a struck-through ads label, and always the price along the
 * bottom. A purchase flagged as best gets a different background, a white amount and a localized
 * "best choice" ribbon. Text labels go into one FontsGroup, while images are added straight to the
 * card; the group is added after the background, so text draws over it, and the icon or strike
 * image added later draws over the group.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.model.Purchase;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.math.BigInteger;

public class DonateActor extends Group {

    public DonateActor(AssetManager assetManager, Purchase purchase) {

        // The size is set first because getWidth and getHeight drive the background scale and
        // every centering formula below.
        setSize(128, 72);

        FontsGroup fontsGroup = new FontsGroup();

        // The current pack atlas must already be loaded in the manager, or get fails.
        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);

        String bgPatchName;
        Color moneyColor;
        if (purchase.isBest()) {
            bgPatchName = "shop-drugs-item-top-bg";
            moneyColor = Color.WHITE;
        } else {
            bgPatchName = "shop-drugs-item-bg";
            moneyColor = Common.createColor(92, 213, 63);
        }
        TextureRegion bgRegion = atlas.findRegion(bgPatchName);

        // Each border is 4 units run through Common.realScaleToInt, so corners keep their shape
        // while the middle stretches.
        NinePatch bgPatch = new NinePatch(bgRegion,
                Common.realScaleToInt(4), Common.realScaleToInt(4),
                Common.realScaleToInt(4), Common.realScaleToInt(4)
        );
        // Scales the patch by the card height over the region height, e.g. a 36 px high region
        // gives 72 / 36 = 2.
        float scale = getHeight() / bgRegion.getRegionHeight();
        bgPatch.scale(scale, scale);

        Drawable bg = new NinePatchDrawable(bgPatch);
        Image bgImage = new Image(bg);
        // Fill-parent makes the background follow the card's 128x72 size.
        bgImage.setFillParent(true);
        addActor(bgImage);

        addActor(fontsGroup);

        // A purchase that only turns off ads shows no amount or icon, only the struck-through
        // label.
        if (!purchase.isDisableAds()) {
            float spaceBetweenIconAndText = 4;

            Label money = new Label(
                    Common.coolFormatString(
                            BigInteger.valueOf(purchase.getDrugs())
                    ),
                    new Label.LabelStyle(Common.getLargeFont(), moneyColor)
            );
            Image drugsImage = new Image(
                    assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("cur-drugs")
            );
            drugsImage.setSize(24, 24);

            // The money label is not positioned yet, so getX is 0 here; e.g. an unscaled label 60
            // wide gives 60 + 24 + 4 = 88, which centers the row at x = (128 - 88) / 2 = 20.
            float totalWidth = money.getX() + Common.unscale(money.getWidth()) +
                    drugsImage.getWidth() + spaceBetweenIconAndText;

            // The label's top edge sits 10 units below the card's top.
            money.setPosition(
                    (getWidth() - totalWidth) / 2,
                    getHeight() - 10 - Common.unscale(money.getHeight())
            );

            if (purchase.isBest()) {
                // Best cards nudge the amount 4 units up, and the icon follows because it is
                // placed afterwards.
                money.setY(money.getY() + 4);
                Label.LabelStyle bestStyle = new Label.LabelStyle(Common.getSmallFont(), Color.WHITE);
                TextureRegion bestRegion = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("mark-red-bg");
                NinePatch bestPatch = new NinePatch(bestRegion,
                        Common.realScaleToInt(10), Common.realScaleToInt(10),
                        Common.realScaleToInt(1), Common.realScaleToInt(3));
                // The ribbon patch is scaled so its region height becomes Common.scale(16).
                scale = Common.scale(16) / bestRegion.getRegionHeight();
                bestPatch.scale(scale, scale);
                bestStyle.background = new NinePatchDrawable(bestPatch);
                Label bestLabel = new Label(
                        assetManager.get("i18n/bundle", I18NBundle.class).get("bestChoice"),
                        bestStyle
                );
                // The ribbon is centred horizontally at y 24, above the price label at y 4.
                bestLabel.setPosition((getWidth() - Common.unscale(bestLabel.getWidth())) / 2, 24);
                fontsGroup.addActor(bestLabel);
            }

            // Must come after the setY above; the icon sits 4 units right of the text, on the same
            // baseline y.
            drugsImage.setPosition(money.getX() + Common.unscale(money.getWidth()) + spaceBetweenIconAndText, money.getY());
            fontsGroup.addActor(money);
            addActor(drugsImage);
        } else {
            I18NBundle bundle = assetManager.get("i18n/bundle", I18NBundle.class);
            Label disableAdsLabel = new Label(
                    bundle.get("ads"),
                    new Label.LabelStyle(Common.getNormalFont(), Common.createColor(251, 88, 65))
            );

            // The label is centred, with its top 13 units below the card's top.
            disableAdsLabel.setPosition(
                    (getWidth() - Common.unscale(disableAdsLabel.getWidth())) / 2,
                    getHeight() - 13 - Common.unscale(disableAdsLabel.getHeight())
            );

            // The 108x8 strike is centred on the card and vertically on the label's middle, so it
            // crosses the text.
            Image imageStrikeOut = new Image(atlas.findRegion("old-price-strike"));
            imageStrikeOut.setSize(108, 8);
            imageStrikeOut.setPosition(
                    (getWidth() - imageStrikeOut.getWidth()) / 2,
                    disableAdsLabel.getY() + (Common.unscale(disableAdsLabel.getHeight()) - imageStrikeOut.getHeight()) / 2
            );

            fontsGroup.addActor(disableAdsLabel);
            addActor(imageStrikeOut);
        }

        // The price string is shown as Purchase provides it, centred 4 units above the card's
        // bottom.
        Label priceLabel = new Label(
                purchase.getPrice(),
                new Label.LabelStyle(Common.getNormalFont(), Common.getBaseColor())
        );

        priceLabel.setPosition((getWidth() - Common.unscale(priceLabel.getWidth())) / 2, 4);
        fontsGroup.addActor(priceLabel);

    }
}
