/*
 * Offers the player a base energy reward or the same reward multiplied by a configured factor
 * after watching an ad. The constructor stacks the bonus choice at the bottom of fontsGroup and
 * the plain choice above it. One tap listener maps the tap height to a band: the lower band posts
 * an ad event whose callback grants the bonus, and the upper band grants the base amount at once.
 * Both paths clear the blackout and post a money fly event.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.events.AdsEvent;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.animarium.view.events.MoneyFlyEvent;

import java.math.BigInteger;

/**
 * Окно, в котором игрок выбирает, сколько энергии ему начислить за кучу золота:
 * обычное количество или умноженное, если будет просмотрена реклама.
 */
public class ChestThrowingRewardActor extends MultiSelectActor {

    private static final String TAG = ChestThrowingRewardActor.class.getSimpleName();

    public ChestThrowingRewardActor(AssetManager assetManager, BigInteger prise) {
        super(assetManager,prise);

        BigEnergyActor bigEnergyActor = new BigEnergyActor(assetManager);
        bigEnergyActor.setPosition((IdiotsGame.getWorldWidth() - bigEnergyActor.getWidth()) / 2f, 190f);
        addActor(bigEnergyActor);

        long multiplier = GameConfig.getInstance().getAdsMultiplierForChestSpraying();
        // Example: prise 500 with multiplier 3 gives 1500.
        BigInteger bonusPrise = prise.multiply(BigInteger.valueOf(multiplier));
        Group bonusGroup = makeMiddleBonus(multiplier);
        fontsGroup.addActor(bonusGroup);

        Group withoutBonus = makeWithoutBonusGroup();
        // Stacks the plain choice directly on top of the bonus choice.
        withoutBonus.setY(Common.unscale(bonusGroup.getHeight()));
        fontsGroup.addActor(withoutBonus);

        addListener(new ActorGestureListener(){

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Tap y is scaled so it can be compared with the group heights; with heights 40
                // and 30, a scaled y of 25 picks the ad, 55 the base reward and 80 nothing.
                float scale = Common.scale(y);

                if (scale < bonusGroup.getHeight()){
                    // The energy is added only when the ad event runs its callback, not at tap
                    // time.
                    GameManager.getInstance().getAdsEvents().onNext(new AdsEvent(() -> {
                        GameManager.getInstance().getGameModel().addEnergy(bonusPrise);
                        MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
                        sendMoneyFlyEvent();
                    }));

                } else if (scale < bonusGroup.getHeight() + withoutBonus.getHeight()){
                    GameManager.getInstance().getGameModel().addEnergy(prise);
                    MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
                    sendMoneyFlyEvent();
                }
            }

            private void sendMoneyFlyEvent() {
                // The event starts at the world centre and carries prise, the base amount, on both
                // paths.
                MainScreenEvents.instance().getMoneyFlyEvents().onNext(
                        new MoneyFlyEvent(new Vector2(IdiotsGame.getWorldWidth() / 2, IdiotsGame.getWorldHeight() / 2), prise));
            }
        });
    }
}
