/*
 * Offers the player energy gathered while away, on a full-screen panel built from the rows of
 * MultiSelectActor. A black overlay fades to 80 percent opacity. Over it sit a character, a
 * message and three rows stacked from the bottom: the paid large bonus, the ad-backed middle bonus
 * and the plain ×1 option. One tap listener maps the tap height to a row and applies that choice
 * through GameManager or its event streams. It then removes the panel and calls the optional close
 * callback.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.events.AdsEvent;
import com.torromex.animarium.view.Callback;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;

import java.math.BigInteger;

public class OfflineBonusActor extends MultiSelectActor {
    private static final String TAG = OfflineBonusActor.class.getSimpleName();
    /**
     * Optional; called with null once the panel closes.
     */
    Callback<Object> closeCallback;
    final long middleBonus;
    final long largeBonus;
    final long largePrice;
    /**
     * Kept as fields because the tap listener compares the tap height against their y positions.
     */
    final Group middleBonusGroup;
    final Group withoutBonusGroup;

    public OfflineBonusActor(AssetManager assetManager, BigInteger collectedEnergy) {
        super(assetManager, collectedEnergy);

        Image pall = new Image(Common.getTexture(Color.BLACK));
        pall.setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight());
        pall.addAction(Actions.alpha(0.8f, 0.15f));
        addActor(pall);
        // Moves the overlay behind the fontsGroup child that the parent constructor added first,
        // so it dims the scene without covering the rows.
        pall.setZIndex(0);

        middleBonus = GameConfig.getInstance().getMiddleBonus();
        largeBonus = GameConfig.getInstance().getLargeBonus();
        largePrice = GameConfig.getInstance().getLargePrice();

        IdiotActor idiotActor = new IdiotActor(1) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.setColor(Color.WHITE);
                super.draw(batch, parentAlpha);
            }
        };
        idiotActor.setPosition(IdiotsGame.getWorldWidth() / 2, 264);
        addActor(idiotActor);

        Label message = new Label(bundle.get("offlineBonusMessage"), new Label.LabelStyle(Common.getNormalFont(), Color.WHITE));
        message.setAlignment(Align.center);
        message.setWidth(Common.scale(getWidth()));
        message.setY(200);
        fontsGroup.addActor(message);

        // The large row keeps y 0, so the rows stack upward: large at the bottom, middle at one
        // row height, ×1 at two.
        Group largeBonusGroup = makeLargeBonus(largeBonus, largePrice);
        fontsGroup.addActor(largeBonusGroup);

        middleBonusGroup = makeMiddleBonus(middleBonus);
        middleBonusGroup.setY(Common.unscale(middleBonusGroup.getHeight()));
        fontsGroup.addActor(middleBonusGroup);

        withoutBonusGroup = makeWithoutBonusGroup();
        withoutBonusGroup.setY(2 * (Common.unscale(withoutBonusGroup.getHeight())));
        fontsGroup.addActor(withoutBonusGroup);


        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                // The tap y is scaled to match the units of the rows' y values before the
                // comparisons.
                float scale = Common.scale(y);
                if (scale < middleBonusGroup.getY()) {
                    // If the large bonus flag from GameManager is false, a donate blackout
                    // carrying largePrice is published and the panel stays open.
                    if (!GameManager.getInstance().getLargeOfflineBonus()) {
                        MainScreenEvents.instance().getBlackouts().onNext(Blackout.OPEN_DONATE.setValue(BigInteger.valueOf(largePrice)));
                        return;
                    }
                    GameManager.getInstance().multiplyFirstLaunchValue(largeBonus);
                } else if (scale < withoutBonusGroup.getY()) {
                    // The ad event carries the multiplication as a callback instead of applying it
                    // here, and the panel then closes straight away.
                    GameManager.getInstance().getAdsEvents().onNext(new AdsEvent(() -> GameManager.getInstance().multiplyFirstLaunchValue(middleBonus)));
                } else if (scale > withoutBonusGroup.getY() + withoutBonusGroup.getHeight()) {
                    return;
                }
                remove();
                if (closeCallback != null) {
                    closeCallback.call(null);
                }
            }
        });
    }

    public void setCloseCallback(Callback<Object> closeCallback) {
        this.closeCallback = closeCallback;
    }
}
