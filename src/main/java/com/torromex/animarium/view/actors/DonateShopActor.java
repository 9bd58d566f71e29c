/*
 * Builds the shop panel: a plain background, a decoration banner, a header image, a comment line,
 * then one DonateActor card per offered Purchase from GameConfig in a two-column grid, and a close
 * button at the bottom. The Blackout passed in picks the comment line: a positive value shows how
 * many drugs are still missing, otherwise a fixed message. Tapping a card raises a full blackout
 * through MainScreenEvents and hands the Purchase to GameManager.buyPurchase, whose success and
 * failure callbacks post notifications and then close the shop or emit HIDE_PALL. A
 * restore-purchase link feeds GameManager.restorePurchases, whose outcome arrives through the
 * getPurchaseRestored subscription made at the end of the constructor. closeShop is reached from
 * the close button, from a successful purchase and through the subscription set up in setStage.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.Purchase;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.animarium.view.events.Notification;
import com.torromex.animarium.view.widgets.FontsGroup;

import rx.Subscription;

public class DonateShopActor extends Group {
    private static final String TAG = DonateShopActor.class.getSimpleName();
    /**
     * Kept between setStage calls: each call passes the previous value to
     * Common.checkStateAndBackSubscription and stores what it returns.
     */
    private Subscription subscription;

    public DonateShopActor(AssetManager assetManager, Blackout blackout) {
        // The i18n bundle must already be loaded; only the two shop textures are loaded here.
        I18NBundle bundle = assetManager.get("i18n/bundle", I18NBundle.class);

        assetManager.load(Common.getCurrentImageFolder() + "shop-decoration.png", Texture.class);
        assetManager.load(Common.getCurrentImageFolder() + "shop-drugs-image.png", Texture.class);
        // finishLoading blocks until both textures are in, which the get calls below need, since
        // AssetManager.get throws for an asset that is not loaded.
        assetManager.finishLoading();

        // The panel spans the world width and is 64 units shorter than the world height.
        setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight() - 64);

        Image bg = new Image(Common.getTexture(Common.createColor(47, 61, 69)));
        bg.setSize(getWidth(), getHeight());
        addActor(bg);

        Texture decorationTexture = assetManager.get(Common.getCurrentImageFolder() + "shop-decoration.png", Texture.class);
        // Linear filtering keeps both textures smooth when scaled below.
        decorationTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image decorationImage = new Image(decorationTexture);
        // The banner keeps its aspect ratio at full world width, e.g. a 720x240 texture in a
        // 360-wide world becomes 360x120, pinned to the top.
        float ratio = decorationImage.getHeight() / decorationImage.getWidth();
        float actualHeight = IdiotsGame.getWorldWidth() * ratio;
        decorationImage.setSize(IdiotsGame.getWorldWidth(), actualHeight);
        decorationImage.setPosition(0, getHeight() - decorationImage.getHeight());
        addActor(decorationImage);

        Texture headTexture = assetManager.get(Common.getCurrentImageFolder() + "shop-drugs-image.png", Texture.class);
        headTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image headImage = new Image(headTexture);
        // The header has a fixed height of 147 with width from its aspect ratio, e.g. a 300x200
        // texture gives 147 * 1.5 = 220.5; it is centred and pinned to the top.
        float headActImageH = 147;
        ratio = headImage.getWidth() / headImage.getHeight();
        float headActImageW = headActImageH * ratio;
        headImage.setSize(headActImageW, headActImageH);

        headImage.setPosition(
                (IdiotsGame.getWorldWidth() - headActImageW) / 2,
                getHeight() - headImage.getHeight()
        );
        addActor(headImage);

        GameConfig config = GameConfig.getInstance();

        // A null blackout value counts as 0, which selects the generic message.
        int toBuy = blackout.getValue() != null ? blackout.getValue().intValue() : 0;

        Label commentLabel;
        if (toBuy > 0) {
            int needHave = GameManager.getInstance().getGameModel().getDrugs().intValue();
            // Shows the shortfall, e.g. needing 500 while holding 320 gives 180.
            int needBuy = toBuy - needHave;
            commentLabel = new Label(
                    bundle.format("notEnough", needBuy),
                    new Label.LabelStyle(Common.getNormalFont(), Common.createColor(251, 88, 65))
            );
        } else {
            commentLabel = new Label(
                    bundle.get("lovelyDrugs"),
                    new Label.LabelStyle(Common.getCustomSizeFont(13), Color.WHITE)
            );
        }

        // Wrapping at Common.scale(280) is set before reading getPrefHeight, so the label's full
        // wrapped height sits just below the header.
        commentLabel.setWrap(true);
        commentLabel.setWidth(Common.scale(280));
        commentLabel.setAlignment(Align.center);
        commentLabel.setPosition(
                (getWidth() - Common.unscale(commentLabel.getWidth())) / 2,
                headImage.getY() - Common.unscale(commentLabel.getPrefHeight())
        );

        FontsGroup fontsGroup = new FontsGroup();

        fontsGroup.addActor(commentLabel);

        // The grid's running top edge starts 6 units under the comment label.
        float bottom = commentLabel.getY() - 6;
        boolean first = true;
        for (Purchase purchase : config.getPurchases()) {
            // Lucky purchases are never listed, and the ads item is dropped once ads are disabled;
            // skipped items do not flip the column flag, so the grid has no gaps.
            if (purchase.isLucky()) continue;
            if (purchase.isDisableAds() && GameManager.getInstance().isAdsDisable()) continue;

            DonateActor donationActor = new DonateActor(assetManager, purchase);

            // Items are laid out in two columns; a new row starts after each right-hand item
            float x;
            // With a 10-unit gap, e.g. world width 360 and card width 128: the left card's x is
            // 350 / 2 - 128 = 47, the right card's is 185.
            if (first) x = (IdiotsGame.getWorldWidth() - 10.0f) / 2 - donationActor.getWidth();
            else x = (IdiotsGame.getWorldWidth() + 10.0f) / 2;
            donationActor.setPosition(x, bottom - donationActor.getHeight() - 10);
            first = !first;

            // The top edge only drops after a right-hand card, so both cards of a row share one y,
            // e.g. bottom 400 gives y 318 for both, and the next row starts at 236.
            if (first) bottom = donationActor.getY();

            // The restore link is added only when the app type is not Android, centred 8 units
            // under the ads card.
            if (purchase.isDisableAds() && Gdx.app.getType() != Application.ApplicationType.Android) {
                Label restoreLabel = new Label(
                        bundle.get("restorePurchase"),
                        new Label.LabelStyle(Common.getSmallFont(), Color.WHITE)
                );
                restoreLabel.setAlignment(Align.center);
                // With no duration given, the alpha action sets 70% opacity when the label next
                // acts.
                restoreLabel.addAction(Actions.alpha(0.7f));
                restoreLabel.setPosition(
                        donationActor.getX() + (donationActor.getWidth() - Common.unscale(restoreLabel.getWidth())) / 2,
                        donationActor.getY() - Common.unscale(restoreLabel.getHeight()) - 8
                );
                // A release on the link shows a full blackout, then asks GameManager to restore;
                // the result is handled by the subscription at the end of the constructor.
                restoreLabel.addListener(new ActorGestureListener() {
                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        MainScreenEvents.instance().getBlackouts().onNext(Blackout.FULL);
                        GameManager.getInstance().restorePurchases();
                    }
                });
                fontsGroup.addActor(restoreLabel);
            }

            // Each card's listener captures its own purchase, so a tap buys exactly the item under
            // it.
            donationActor.addListener(new ButtonInputListener(donationActor) {
                @Override
                public void action() {
                    MainScreenEvents.instance().getBlackouts().onNext(Blackout.FULL);
                    GameManager.getInstance().buyPurchase(
                            purchase,
                            () -> {
                                // The success message depends on whether the item turned off ads
                                // or gave drugs.
                                if (purchase.isDisableAds()) {
                                    MainScreenEvents.instance().getNotifications()
                                            .onNext(new Notification(Notification.Type.SUCCESS, bundle.get("adsBought")));
                                } else {
                                    MainScreenEvents.instance().getNotifications()
                                            .onNext(new Notification(Notification.Type.SUCCESS, bundle.get("drugsBought")));
                                }
                                // The blackout value is read again at callback time; when the shop
                                // was opened for a shortfall it closes, otherwise only the pall is
                                // hidden.
                                if (blackout.getValue() != null && blackout.getValue().intValue() > 0) {
                                    closeShop();
                                } else {
                                    MainScreenEvents.instance().getBlackouts().onNext(Blackout.HIDE_PALL);
                                }
                            },
                            () -> {
                                // Failure always posts a FAIL notice and hides the pall, leaving
                                // the shop open.
                                MainScreenEvents.instance().getNotifications()
                                        .onNext(new Notification(Notification.Type.FAIL, bundle.get("boughtFail")));
                                MainScreenEvents.instance().getBlackouts().onNext(Blackout.HIDE_PALL);
                            }
                    );
                }
            });
            addActor(donationActor);
        }

        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);
        TextureRegion buttonRegion = atlas.findRegion("button-gray-38h-bg");
        // The button patch uses borders of 16 left, 16 right, 6 top and 18 bottom, each run
        // through Common.realScaleToInt.
        NinePatch btnPatch = new NinePatch(buttonRegion,
                Common.realScaleToInt(16), Common.realScaleToInt(16),
                Common.realScaleToInt(6), Common.realScaleToInt(18));

        Label.LabelStyle closeButtonStyle = new Label.LabelStyle(Common.getLargeFont(), Color.WHITE);
        Drawable patchDrawable = new NinePatchDrawable(btnPatch);
        closeButtonStyle.background = patchDrawable;

        Label closeButton = new Label("×", closeButtonStyle);
        closeButton.setAlignment(Align.center);
        closeButton.setSize(Common.scale(80), Common.scale(60));
        // Centred across the world width at y -10, so it reaches 10 units below the panel's bottom
        // edge.
        closeButton.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(closeButton.getWidth())) / 2, -10);
        closeButton.addListener(new ButtonInputListener(closeButton) {
            @Override
            public void action() {
                closeShop();
            }
        });
        fontsGroup.addActor(closeButton);
        // The text group takes the panel's width and a height reaching 25 units above the close
        // button's top.
        fontsGroup.setSize(getWidth(), closeButton.getY() + Common.unscale(closeButton.getHeight()) + 25);
        addActor(fontsGroup);

        GameManager.getInstance()
                .getPurchaseRestored()
                .subscribe(
                        (Boolean success) -> {
                            // A successful restore clears the blackout with NONE and reports the
                            // ads purchase; a failed one hides the pall and shows the restore
                            // error.
                            if (success) {
                                MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
                                MainScreenEvents.instance().getNotifications()
                                        .onNext(new Notification(Notification.Type.SUCCESS, bundle.get("adsBought")));
                            } else {
                                MainScreenEvents.instance().getBlackouts().onNext(Blackout.HIDE_PALL);
                                MainScreenEvents.instance().getNotifications()
                                        .onNext(new Notification(Notification.Type.FAIL, bundle.get("restoreError")));
                            }
                        }
                );

    }

    public void closeShop() {
        // Running actions are cleared before Common.hideActor is applied to this panel.
        clearActions();
        Common.hideActor(this);
    }

    @Override
    protected void setStage(Stage stage) {
        // super runs first so the actor's stage is updated before the subscription helper is
        // called; scene2d passes null here when the actor is removed.
        super.setStage(stage);
        subscription = Common.checkStateAndBackSubscription(subscription, stage, this::closeShop);
    }
}
