/*
 * Shows a prize of idiots being added to a collector: the IdiotActor, a progress bar toward the
 * collector's next bonus, counters and the prize size. The live widgets read the shared itemCount
 * field in their act methods, so changing that one number updates the bar, the fraction label and
 * the count box every frame. itemCount starts at the collector's stored count minus the prize, and
 * startAnimation raises it one step at a time until it matches the stored count again.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.model.pricses.IdiotsPrise;
import com.torromex.animarium.view.widgets.FontsGroup;

/**
 * Item for idiots prise
 */
public class IdiotsPriseActor extends AnimatedGroup {

    /**
     * Displayed count. It starts prise.count below the collector's total and is stepped up by
     * startAnimation.
     */
    private long itemCount;

    /**
     * Target idiots
     */
    private final IdiotsPrise prise;

    /**
     * Collector matching prise.idiotsId, read every frame for its next bonus value.
     */
    private final Collector currentCollector;

    /**
     * Creates actor for idiots prise
     *
     * @param manager - source of resources
     * @param prise   - model of prise
     */
    public IdiotsPriseActor(final AssetManager manager, IdiotsPrise prise) {

        this.prise = prise;
        currentCollector = GameManager.getInstance().getGameModel().getCollectorById(prise.idiotsId);
        // Called before any widget is built, so the first frame already shows the count as it was
        // before the prize.
        resetCollectorCount();

        // The same idiotsId selects both the collector and the Spine animation folder.
        IdiotActor idiotActor = new IdiotActor(prise.idiotsId);
        idiotActor.setHeight(84);
        idiotActor.setPosition(IdiotsGame.getWorldWidth() / 2, IdiotsGame.getWorldHeight() - 160 - idiotActor.getHeight());
        addActor(idiotActor);

        TextureRegion backgroundRegion = manager.get(Common.getCurrentPack(),
                TextureAtlas.class).findRegion("progress-unit-upgrade-bg");
        // Nine-patch with 5-unit borders, so the border areas keep their size while the middle
        // stretches to the scaled 138 by 18.
        NinePatch backgroundPatch = new NinePatch(backgroundRegion,
                Common.realScaleToInt(5), Common.realScaleToInt(5),
                Common.realScaleToInt(5), Common.realScaleToInt(5));
        final Image buyProgressBackground = new Image(new NinePatchDrawable(backgroundPatch));
        buyProgressBackground.setSize(Common.scale(138), Common.scale(18));
        buyProgressBackground.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(buyProgressBackground.getWidth())) / 2, idiotActor.getY() - 40);

        FontsGroup fontsGroup = new FontsGroup();
        fontsGroup.addActor(buyProgressBackground);

        backgroundRegion = manager.get(Common.getCurrentPack(),
                TextureAtlas.class).findRegion("progress-unit-upgrade-fill");
        NinePatch fillPatch = new NinePatch(backgroundRegion,
                Common.realScaleToInt(3), Common.realScaleToInt(3),
                Common.realScaleToInt(3), Common.realScaleToInt(3));
        // Smallest width at which the fill's left and right borders still fit side by side.
        final float MIN_WIDTH = fillPatch.getLeftWidth() + fillPatch.getRightWidth();
        final Image buyProgress = new Image(new NinePatchDrawable(fillPatch)) {
            @Override
            public void act(float delta) {
                super.act(delta);
                // Fraction of the next bonus already reached, capped at 1. With itemCount at 7 and
                // a next bonus of 20, the fill is 0.35 of the background width.
                float progress = Math.min(1.0f, (float) itemCount / (float) currentCollector.getNextBonusValue());
                // At zero progress nothing is drawn; otherwise the minimum width below would still
                // show a sliver.
                if (progress == 0) {
                    setVisible(false);
                    return;
                }
                float width = progress * buyProgressBackground.getWidth();
                if (width < MIN_WIDTH) width = MIN_WIDTH;
                setWidth(width);
                setVisible(true);
            }
        };
        // This starting width is replaced by the computed progress width on the first act call.
        buyProgress.setSize(Common.scale(60), Common.scale(18));
        buyProgress.setPosition(buyProgressBackground.getX(), buyProgressBackground.getY());
        fontsGroup.addActor(buyProgress);

        Label.LabelStyle progressLabelStyle = new Label.LabelStyle(Common.getSmallFont(), Color.WHITE);
        Label progressLabel = new Label(null, progressLabelStyle) {
            @Override
            public void act(float delta) {
                super.act(delta);
                // The text is rebuilt every frame, for example 7/20, so it follows itemCount
                // during the animation.
                setText(itemCount + "/" + currentCollector.getNextBonusValue());
            }
        };
        progressLabel.setPosition(buyProgressBackground.getX() + Common.unscale(buyProgressBackground.getWidth() / 2), buyProgressBackground.getY());
        progressLabel.setAlignment(Align.center);
        // Zero width with centre alignment centres the text on the x set above, which is the
        // middle of the bar. The height is then matched to the bar so the text sits vertically
        // centred in it.
        progressLabel.setWidth(0);
        progressLabel.pack();
        progressLabel.setHeight(buyProgressBackground.getHeight());
        fontsGroup.addActor(progressLabel);

        Color yellow = Common.createColor(255, 230, 108);
        Label.LabelStyle collectorLabelStyle = new Label.LabelStyle(Common.getNormalFont(), Color.BLACK);
        collectorLabelStyle.background = new TextureRegionDrawable(new TextureRegion(Common.getTexture(yellow)));
        Label collectorLabel = new Label(null, collectorLabelStyle) {
            @Override
            public void act(float delta) {
                super.act(delta);
                setText(Long.toString(itemCount));
            }
        };
        collectorLabel.setSize(Common.scale(43), Common.scale(40));
        collectorLabel.setAlignment(Align.center);
        collectorLabel.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(collectorLabel.getWidth())) / 2,
                buyProgressBackground.getY() - Common.unscale(collectorLabel.getHeight()) - 15);
        fontsGroup.addActor(collectorLabel);

        Label.LabelStyle levelLabelStyle = new Label.LabelStyle(Common.getSmallFont(), yellow);
        Label levelLabel = new Label(manager.get("i18n/bundle", I18NBundle.class).get("level"), levelLabelStyle);
        levelLabel.setWidth(0);
        levelLabel.setAlignment(Align.center);
        levelLabel.setPosition(collectorLabel.getX() + Common.unscale(collectorLabel.getWidth() / 2),
                collectorLabel.getY() - Common.unscale(levelLabel.getHeight()));
        fontsGroup.addActor(levelLabel);

        Label.LabelStyle priseCountStyle = new Label.LabelStyle(Common.getNormalFont(), Common.getBaseColor());
        priseCountStyle.background = new TextureRegionDrawable(manager.get(Common.getCurrentPack(),
                TextureAtlas.class).findRegion("count-bg"));
        // Counts of 99 or more show as 99, so the badge never needs a third digit.
        Label priseCountLabel = new Label(Integer.toString(prise.count < 99 ? prise.count : 99), priseCountStyle);
        priseCountLabel.setSize(Common.scale(34), Common.scale(38));
        priseCountLabel.setAlignment(Align.center);

        priseCountLabel.setPosition(idiotActor.getX() + 40, idiotActor.getY() + 60);
        fontsGroup.addActor(priseCountLabel);

        // Children draw with the batch colour, so fades applied to this actor also reach them.
        fontsGroup.setUseBatchColor(true);
        addActor(fontsGroup);
    }

    public void resetCollectorCount() {
        // A collector holding 12 items with a prize of 5 gives 7, the count before the prize was
        // added.
        this.itemCount = currentCollector.getItemsCount() - prise.count;
    }

    @Override
    public void startAnimation() {
        resetCollectorCount();

        // After 0.5 s the count rises by one every 0.05 s, prise.count times; a prize of 5 reaches
        // the collector's total after 0.75 s. The reset first means a repeated call replays from
        // the pre-prize count.
        addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.repeat(prise.count, Actions.sequence(Actions.delay(0.05f), Actions.run(() -> itemCount += 1)))
        ));
    }

}
