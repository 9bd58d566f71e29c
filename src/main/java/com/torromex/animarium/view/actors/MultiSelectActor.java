/*
 * Builds a full-screen group offering the player a reward of collected energy times a multiplier,
 * laid out as horizontal rows that subclasses stack and react to. The constructor loads the
 * translation bundle and the current texture atlas, then adds a FontsGroup child sized to the
 * group; subclasses add their labels and rows to that child. Each row built here runs left to
 * right: a multiplier label MULTIPLIER_WIDTH wide, a reward strip REWARD_WIDTH wide filled by
 * makeRewardView, and a price area covering the rest of the scaled world width. The three row
 * builders differ in colours, multiplier and what the price area shows.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.math.BigInteger;

public class MultiSelectActor extends Group {
    private static final float MULTIPLIER_WIDTH = Common.scale(44);
    private static final float REWARD_WIDTH = Common.scale(136);
    private static final float ICONS_SIZE = Common.scale(24);
    /**
     * Base energy amount; each row shows it multiplied by that row's multiplier.
     */
    protected final BigInteger collectedEnergy;
    protected final I18NBundle bundle;
    protected final TextureAtlas atlas;
    /**
     * Child container that subclasses fill with labels and with the rows these builders return.
     */
    protected final FontsGroup fontsGroup;


    public MultiSelectActor(AssetManager assetManager, BigInteger collectedEnergy) {
        super();
        // The group is 64 units shorter than the world.
        setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight() - 64);
        this.collectedEnergy = collectedEnergy;
        // Both assets must already be loaded in the AssetManager, since get throws for an asset
        // that is not loaded.
        bundle = assetManager.get("i18n/bundle", I18NBundle.class);
        atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);

        fontsGroup = new FontsGroup();
        fontsGroup.setSize(getWidth(), getHeight());
        addActor(fontsGroup);
    }

    /**
     * Builds the ×1 row, whose reward is collectedEnergy unchanged and whose price area shows a
     * "take" label.
     */
    protected Group makeWithoutBonusGroup() {
        Group withoutBonusGroup = new Group();
        // Rows are sized with the scaled world width while this group uses the unscaled one, so
        // every position inside a row is in scaled units.
        withoutBonusGroup.setSize(Common.scale(IdiotsGame.getWorldWidth()), Common.scale(60));

        Label.LabelStyle style = new Label.LabelStyle(Common.getLargeFont(), Common.getBaseColor());
        style.background = new TextureRegionDrawable(new TextureRegion(Common.getTexture(Common.createColor(65, 189, 255))));

        Label withoutMultiplier = new Label("\u00d71", style);
        withoutMultiplier.setAlignment(Align.center);
        withoutMultiplier.setSize(MULTIPLIER_WIDTH, withoutBonusGroup.getHeight());
        withoutBonusGroup.addActor(withoutMultiplier);

        makeRewardView(withoutBonusGroup, 1, Common.createColor(77, 195, 255));

        Image priceBackground = new Image(Common.getTexture(Common.createColor(47, 61, 69)));
        // The price area starts where the reward strip ends and stretches to the row's right edge;
        // with a row 360 wide and columns 44 and 136 wide it spans x 180 to 360.
        priceBackground.setX(MULTIPLIER_WIDTH + REWARD_WIDTH);
        priceBackground.setSize(Common.scale(IdiotsGame.getWorldWidth()) - priceBackground.getX(), withoutBonusGroup.getHeight());
        withoutBonusGroup.addActor(priceBackground);

        Label takeLabel = new Label(bundle.get("take"), new Label.LabelStyle(Common.getNormalFont(), Color.WHITE));
        // Centres the label in the price area: with the area at x 180, 180 wide, and a 60-wide
        // label, x = 180 + (180 - 60) / 2 = 240. A libGDX Label sizes itself to its text when
        // built, so its width is already known here.
        takeLabel.setPosition(priceBackground.getX() + (priceBackground.getWidth() - takeLabel.getWidth()) / 2,
                        (withoutBonusGroup.getHeight() - takeLabel.getHeight()) / 2);
        withoutBonusGroup.addActor(takeLabel);
    
        return withoutBonusGroup;
    }

    /**
     * Builds the row for the ad-backed multiplier; its price area shows the "free" text followed
     * by a video icon.
     */
    protected Group makeMiddleBonus(long multiplier) {
        Group middleBonusGroup = new Group();
        middleBonusGroup.setSize(Common.scale(IdiotsGame.getWorldWidth()), Common.scale(60));

        Label.LabelStyle style = new Label.LabelStyle(Common.getLargeFont(), Common.getBaseColor());
        style.background = new TextureRegionDrawable(new TextureRegion(Common.getTexture(Common.createColor(51, 175, 255))));

        Label middleMultiplier = new Label("\u00d7" + multiplier, style);
        middleMultiplier.setAlignment(Align.center);
        middleMultiplier.setSize(MULTIPLIER_WIDTH, middleBonusGroup.getHeight());
        middleBonusGroup.addActor(middleMultiplier);

        makeRewardView(middleBonusGroup, multiplier, Common.createColor(61, 183, 255));

        Image priceBackground = new Image(Common.getTexture(Common.createColor(37, 48, 55)));
        priceBackground.setX(MULTIPLIER_WIDTH + REWARD_WIDTH);
        priceBackground.setSize(Common.scale(IdiotsGame.getWorldWidth()) - priceBackground.getX(), middleBonusGroup.getHeight());

        Image videoPlay = new Image(atlas.findRegion("cur-video-play"));
        videoPlay.setSize(ICONS_SIZE, ICONS_SIZE);
        // The icon's y is a fixed scaled offset, not derived from the row height, so it only lines
        // up for the 60-high row set above.
        videoPlay.setY(Common.scale(18));

        Label freeStaff = new Label(bundle.get("free"), new Label.LabelStyle(Common.getNormalFont(), Color.WHITE));

        freeStaff.setY((middleBonusGroup.getHeight() - freeStaff.getHeight()) / 2);

        // Centres text and icon as one unit with a 4-unit scaled gap: with the area at x 180, 180
        // wide, a 40-wide label and a 24-wide icon, width = 68, shift = 180 + 56 = 236, the label
        // starts at 236 and the icon at 280.
        float width = videoPlay.getWidth() + freeStaff.getWidth() + Common.scale(4);
        float shift = priceBackground.getX() + (priceBackground.getWidth() - width) / 2;
        freeStaff.setX(shift);
        videoPlay.setX(freeStaff.getWidth() + shift + Common.scale(4));

        // The background is added before the icon and text so it draws beneath them.
        middleBonusGroup.addActor(priceBackground);
        middleBonusGroup.addActor(videoPlay);
        middleBonusGroup.addActor(freeStaff);
        
        return middleBonusGroup;
    }

    /**
     * Builds the paid row: the price area shows a drug icon, then largePrice formatted by
     * Common.coolFormatString. Unlike the middle row, the icon comes first.
     */
    protected Group makeLargeBonus(long multiplier, long largePrice) {
        Group largeBonusGroup = new Group();
        largeBonusGroup.setSize(Common.scale(IdiotsGame.getWorldWidth()), Common.scale(60));

        Label.LabelStyle style = new Label.LabelStyle(Common.getLargeFont(), Common.getBaseColor());
        style.background = new TextureRegionDrawable(new TextureRegion(Common.getTexture(Common.createColor(38, 162, 255))));

        Label largeMultiplier = new Label("\u00d7" + multiplier, style);
        largeMultiplier.setAlignment(Align.center);
        largeMultiplier.setSize(MULTIPLIER_WIDTH, largeBonusGroup.getHeight());
        largeBonusGroup.addActor(largeMultiplier);

        makeRewardView(largeBonusGroup, multiplier, Common.createColor(46, 171, 255));

        Image priceBackground = new Image(Common.getTexture(Common.createColor(28, 36, 41)));
        priceBackground.setX(MULTIPLIER_WIDTH + REWARD_WIDTH);
        priceBackground.setSize(Common.scale(IdiotsGame.getWorldWidth()) - priceBackground.getX(), largeBonusGroup.getHeight());

        Image drugsIcon = new Image(atlas.findRegion("cur-drugs"));
        drugsIcon.setSize(ICONS_SIZE, ICONS_SIZE);
        drugsIcon.setY(Common.scale(18));

        Label drugPrice = new Label(Common.coolFormatString(BigInteger.valueOf(largePrice)), new Label.LabelStyle(Common.getNormalFont(), Color.WHITE));

        drugPrice.setY((largeBonusGroup.getHeight() - drugPrice.getHeight()) / 2);

        float width = drugsIcon.getWidth() + drugPrice.getWidth() + Common.scale(4);
        float shift = priceBackground.getX() + (priceBackground.getWidth() - width) / 2;
        drugsIcon.setX(shift);
        drugPrice.setX(drugsIcon.getWidth() + shift + Common.scale(4));

        largeBonusGroup.addActor(priceBackground);
        largeBonusGroup.addActor(drugsIcon);
        largeBonusGroup.addActor(drugPrice);
        
        return largeBonusGroup;
    }

    /**
     * Fills the reward strip of any row, whatever the parameter name says: a strip background at
     * MULTIPLIER_WIDTH, an energy icon at a fixed scaled x of 142, and the reward amount to the
     * icon's left.
     */
    protected void makeRewardView(Group largeBonusGroup, long multiplier, Color backgroundColor) {
        Image largeValueBackground = new Image(Common.getTexture(backgroundColor));
        largeValueBackground.setSize(REWARD_WIDTH, largeBonusGroup.getHeight());
        largeValueBackground.setX(MULTIPLIER_WIDTH);
        largeBonusGroup.addActor(largeValueBackground);

        Image curEnergy = new Image(atlas.findRegion("cur-energy"));
        curEnergy.setSize(ICONS_SIZE, ICONS_SIZE);
        curEnergy.setPosition(Common.scale(142), Common.scale(18));
        largeBonusGroup.addActor(curEnergy);

        // The product is taken in BigInteger, so a large collectedEnergy times the multiplier
        // cannot overflow before it is formatted.
        Label largeBonusValue = new Label(Common.coolFormatString(collectedEnergy.multiply(BigInteger.valueOf(multiplier))),
                        new Label.LabelStyle(Common.getLargeFont(), Color.WHITE));
        // Right-aligns the amount against the icon with a 4-unit gap, so longer amounts grow
        // leftward; a 50-wide label ends 4 units before the icon's left edge.
        largeBonusValue.setX(curEnergy.getX() - Common.scale(4) - largeBonusValue.getWidth());
        largeBonusValue.setY((largeBonusGroup.getHeight() - largeBonusValue.getHeight()) / 2);
        largeBonusGroup.addActor(largeBonusValue);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Resets the shared batch tint to white before the children draw, so a colour left on the
        // batch by earlier drawing does not carry into this group.
        batch.setColor(Color.WHITE);
        super.draw(batch, parentAlpha);
    }
}
