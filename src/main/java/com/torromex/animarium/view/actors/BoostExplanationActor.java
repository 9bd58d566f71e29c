/*
 * Builds a popup that announces a collector's latest bonus and then removes itself. Background
 * images, a headline, a progress icon, a reward figure and an energy icon rise from below the
 * screen into place at staggered times. After a pause, both groups slide up off screen and a timer
 * removes the actor. Images live in normalGroup in world units, while labels live in fontsGroup,
 * whose coordinates pass through Common.scale and Common.unscale. The bonus type picks the
 * headline, the progress region and the number color, and for an income bonus the figure counts up
 * from half to full before the exit starts.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.model.BonusType;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.model.CollectorData;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.math.BigDecimal;
import java.math.BigInteger;

public class BoostExplanationActor extends Group {

    private final static String TAG = BoostExplanationActor.class.getSimpleName();
    /**
     * Base delay in seconds before an element starts moving; createAnimation multiplies it, so a
     * multiplier of 2 waits 0.4 s.
     */
    private static final float delay = 0.2f;
    /**
     * Duration in seconds of every fade-in and of each move made by createAnimation; multiples of
     * it passed as the multiplier stretch only the delay, not the move.
     */
    private static final float time = 1.f;

    /**
     * y is added to every target height, so it raises or lowers the whole layout together.
     */
    public BoostExplanationActor(AssetManager assetManager, Collector collector, final float y){
        final I18NBundle bundle = assetManager.get("i18n/bundle", I18NBundle.class);
        final TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);
        final Group normalGroup = new Group();
        addActor(normalGroup);
        {
            final Image image = new Image(assetManager.get(Common.getCurrentImageFolder() + "upgrade-bg-fx.png", Texture.class));
            image.setSize(282f, 218f);
            image.setX((IdiotsGame.getWorldWidth() - image.getWidth()) / 2);
            // Starts just below the bottom edge so the move brings it up into view.
            image.setY(-image.getHeight());
            normalGroup.addActor(image);
            image.addAction(createAnimation(image.getX(), 12f + y, time, Interpolation.elasticOut));
        }
        {
            final Image image = new Image(assetManager.get(Common.getCurrentImageFolder() + "upgrade-bg-fx.png", Texture.class));
            image.setSize(282f, 218f);
            image.setX((IdiotsGame.getWorldWidth() - image.getWidth()) / 2);
            image.setY(-image.getHeight());
            normalGroup.addActor(image);
            // Same image as above, placed 50 units higher and starting to move after 0.4 s instead
            // of 0.2 s.
            image.addAction(createAnimation(image.getX(), 62f + y, time * 2, Interpolation.elasticOut));
        }
        {
            final Image image = new Image(assetManager.get(Common.getCurrentImageFolder() + "upgrade-bg.png", Texture.class));
            image.setSize(182f, 298f);
            image.setPosition((IdiotsGame.getWorldWidth() - image.getWidth()) / 2, -image.getHeight());
            normalGroup.addActor(image);
            // Unlike the others, this image does not go through createAnimation: it moves at once
            // during the first 0.2 s with circleOut, while its fade-in lasts the full second.
            image.addAction(Actions.parallel(
                    Actions.sequence(
                            Actions.fadeOut(0f),
                            Actions.fadeIn(time, Interpolation.exp10Out)
                    ),
                    Actions.sequence(
                            Actions.moveTo(image.getX(), 2f + y, delay, Interpolation.circleOut)
                    )
            ));

        }
        final FontsGroup fontsGroup = new FontsGroup();
        addActor(fontsGroup);
        {
            Label label = new Label(null, new Label.LabelStyle(Common.getNormalFont(), Common.getBaseColor()));
            if (collector.getLastBonus() == BonusType.SPEED) {
                label.setText(bundle.get("moreFast"));
            } else {
                label.setText(bundle.get("moreEnergy"));
            }
            label.pack();
            // Zero width with centered alignment makes the text center on its x, so x is simply
            // half the world width.
            label.setWidth(0);
            label.setAlignment(Align.center);
            // Label sizes are in scaled units, so the height is unscaled before it is used as a
            // world-unit offset.
            label.setY(-Common.unscale(label.getHeight()));
            label.setX(IdiotsGame.getWorldWidth() / 2);
            fontsGroup.addActor(label);
            // The target goes through Common.scale because fontsGroup works in scaled coordinates.
            label.addAction(createAnimation(Common.scale(IdiotsGame.getWorldWidth() / 2), Common.scale(160f + y), time, Interpolation.elastic));
        }
        final Image imageProgress;
        {
            final TextureRegion region;
            if (collector.getLastBonus() == BonusType.SPEED) {
                region = atlas.findRegion("upgrade-progress-speed");
            } else {
                region = atlas.findRegion("upgrade-progress-value");
            }
            imageProgress = new Image(region);
            imageProgress.setSize(72f, 24f);
            imageProgress.setPosition((IdiotsGame.getWorldWidth() - imageProgress.getWidth()) / 2, -imageProgress.getHeight());
            normalGroup.addActor(imageProgress);
            imageProgress.addAction(createAnimation(imageProgress.getX(), 183f + y, time * 1.2f, Interpolation.elastic));
        }

        CollectorData data = (CollectorData) GameConfig.getInstance().getIdiots().get(collector.getId());
        final Color color;
        if (collector.getLastBonus() == BonusType.SPEED) {
            color = Common.createColor(0x4d, 0xc3, 0xff);
        } else {
            color = Common.getBaseColor();
        }
        float lastDelay = 0.f;
        // Reward for the full boost is reward times incomeBoost times itemsCount, with the product
        // truncated to a long. For example, reward 100, boost 1.5 and 3 items give (long)4.5 = 4,
        // so endValue is 400 and startValue is 200.
        final BigInteger endValue = data
                .reward
                .multiply(BigInteger.valueOf((long) (collector.getIncomeBoost() * collector.getItemsCount())));
        final BigInteger startValue = endValue.divide(BigInteger.valueOf(2));
        // A speed bonus shows the final figure at once; an income bonus starts at half and counts
        // up below.
        final String countValue = Common.coolFormatString(collector.getLastBonus() == BonusType.SPEED ? endValue : startValue);
        Label count = new Label(countValue, new Label.LabelStyle(Common.getNormalFont(), color));
        count.setWidth(0);
        count.setAlignment(Align.center);
        count.setPosition(IdiotsGame.getWorldWidth() / 2, -count.getHeight());
        fontsGroup.addActor(count);
        count.addAction(createAnimation(Common.scale(IdiotsGame.getWorldWidth() / 2), Common.scale(210f + y), time * 1.4f, Interpolation.elastic));
        if (collector.getLastBonus() == BonusType.INCOME) {
            final float countTime = 1;
            // Waits one second, then interpolates the figure over one second; at percent 0.5 with
            // the numbers above it shows 200 + 100 = 300. BigDecimal carries the fraction until it
            // is truncated back to BigInteger.
            count.addAction(Actions.sequence(
                    Actions.delay(countTime),
                    new TemporalAction(countTime) {
                        @Override
                        protected void update(float percent) {
                            final BigInteger value = startValue.add(
                                    new BigDecimal(endValue.subtract(startValue))
                                            .multiply(BigDecimal.valueOf(percent))
                                            .toBigInteger()
                            );
                            count.setText(Common.coolFormatString(value));
                        }
                    }
            ));
            // Pushes the exit back by the count-up time so the final value stays visible for the
            // same pause.
            lastDelay += countTime;
        }
        {
            final TextureRegion region;
            region = atlas.findRegion("cur-energy");
            final Image image = new Image(region);
            image.setSize(24f, 24f);
            image.setPosition((IdiotsGame.getWorldWidth() - image.getWidth()) / 2, -image.getHeight());
            normalGroup.addActor(image);
            image.addAction(createAnimation(image.getX(), 228f + y, time * 1.4f, Interpolation.elastic));
        }
        final float fadeAwayTime = 0.3f;
        // The exit starts 3 s after construction, or 4 s for an income bonus.
        final float actionTime = 3 + lastDelay;
        // Both groups move up by a full world height, each in its own units, so they slide off
        // screen together.
        fontsGroup.addAction(
                Actions.sequence(
                        Actions.delay(actionTime),
                        Actions.moveBy(0, Common.scale(IdiotsGame.getWorldHeight()), fadeAwayTime))
        );
        normalGroup.addAction(
                Actions.sequence(
                        Actions.delay(actionTime),
                        Actions.moveBy(0, IdiotsGame.getWorldHeight(), fadeAwayTime))
        );
        // Fires when the 0.3 s slide should be over; clearing actions first stops any move or
        // count-up still running before the actor is removed from its parent.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                fontsGroup.clearActions();
                normalGroup.clearActions();
                clearActions();
                remove();
            }
        }, actionTime + fadeAwayTime);
    }

    /**
     * Returns a parallel action: an instant fade to transparent followed by a one-second linear
     * fade in, alongside a wait of delay times timeMultiplier and then a one-second move to (x,
     * y). A null interpolation falls back to linear for the move.
     */
    public Action createAnimation(float x, float y, float timeMultiplier, Interpolation interpolation){
        Interpolation interpolation1 = interpolation;
        if (interpolation1 == null) {
            interpolation1 = Interpolation.linear;
        }
        return Actions.parallel(
                    Actions.sequence(
                            Actions.fadeOut(0f),
                            Actions.fadeIn(time)
                    ),
                    Actions.sequence(
                            Actions.delay(delay * timeMultiplier),
                            Actions.moveTo(x , y, time, interpolation1)
                    )
            );
    }
}
