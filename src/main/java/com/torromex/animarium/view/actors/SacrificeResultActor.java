/*
 * Builds a panel of coloured rows that preview what a sacrifice yields: a blue row for idiot parts
 * at the bottom, a yellow boost row above it, and a pink brains row on top. Each row builder
 * places its block from the previous block's position, so the constructor must call them in that
 * order. All children go into one FontsGroup, and the panel's height comes from the pink row's
 * top. Once a second, unless data is locked, act reads the model's upBrains and refreshes the
 * brains and boost texts when the value changed. Locking moves the lower rows down one row and
 * inserts a quest-reward row.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class SacrificeResultActor extends Group{
    private static final String TAG = SacrificeResultActor.class.getSimpleName();

    /**
     * Height of one row; the doubled builders use 1.5 times this.
     */
    private static final float HEIGHT = Common.scale(50);
    protected static final float PADDING = Common.scale(2);

    /** Этот актор состоит из трёх цветных блоков **/
    protected Image blue, pink, yellow;

    /** Интересующие нас текста **/
    protected Label unitsCount, addBrain, addBoost;
    /**
     * Created only by makeQuestRewardBlock, so it stays null until setLockData(true) has run.
     */
    private Label questRewardLabel;

    /** Время в секундах до следующей проверки значения upBrains **/
    private float timeToUpdate;

    /** Для прозрачности и не только **/
    protected FontsGroup fontsGroup = new FontsGroup();

    /** Иконки и текстовые пояснения **/
    protected Image unitIcon, boostIcon;
    protected Label unitExplain, boostExplain;

    /** Последнее значение upBrains при запросе обновления **/
    protected BigInteger lastUpBrains;

    /** Всё скрываемое прячем, когда жертвоприношение недоступно **/
    protected final List<Actor> hidedActor = new ArrayList<>();

    /** Блокирует периодическое обновление панели по изменению количества потенциальных мозгов **/
    private boolean lockData;
    /**
     * Dark overlay drawn over the rows while sacrifice is disabled.
     */
    private Image hover;
    private Label sacrificeNotAllowed;
    /**
     * Kept so setLockData can build the quest row after construction.
     */
    private AssetManager assetManager;
    private final I18NBundle bundle;

    public SacrificeResultActor(AssetManager assets, boolean showParts) {
        this.assetManager = assets;
        this.bundle = assets.get("i18n/bundle", I18NBundle.class);

        // Order matters: the parts block sets blue and unitIcon, which the boost block reads, and
        // the boost block sets yellow, which the brains block reads.
        makePartsBlock(assets, showParts);
        makeBoostBlock(assets);
        makeBrainsBlock(assets);

        fontsGroup.setUseBatchColor(true);

        addActor(fontsGroup);
        // With blue at 0, yellow at HEIGHT+PADDING and pink at 2*(HEIGHT+PADDING), the total
        // height is 3*HEIGHT+2*PADDING.
        setSize(blue.getWidth(), pink.getY() + pink.getHeight());

        // Added after the rows, so it draws over them; it covers a fixed scaled width of 120 and
        // the full panel height.
        hover = new Image(Common.getTexture(Common.createColor(47, 61, 69)));
        hover.addAction(Actions.alpha(0.8f));
        hover.setSize(Common.scale(120), getHeight());
        hover.setVisible(false);
        fontsGroup.addActor(hover);

        // The message takes the number of open idiots needed for sacrifice from the game config.
        sacrificeNotAllowed = new Label(bundle.format("sacrificeNotAllowed", GameConfig.getInstance().getOpenIdiotsForSacrifice()),
                new Label.LabelStyle(Common.getSmallFont(), Color.WHITE));
        sacrificeNotAllowed.setWrap(true);
        sacrificeNotAllowed.setWidth(Common.scale(100));
        sacrificeNotAllowed.setAlignment(Align.center);
        // Centred inside the overlay using the label's current size.
        sacrificeNotAllowed.setPosition((hover.getWidth() - sacrificeNotAllowed.getWidth()) / 2,
                (hover.getHeight() - sacrificeNotAllowed.getHeight()) / 2);
        sacrificeNotAllowed.setVisible(false);
        fontsGroup.addActor(sacrificeNotAllowed);
    }

    public SacrificeResultActor(AssetManager assets){
        // The parts row is shown only while some idiots are still locked.
        this(assets, !GameManager.getInstance().isAllIdiotsUnlock());
    }

    public void makeBrainsBlock(AssetManager assetManager) {
        pink = makeColorButton(Common.createColor(255, 76, 139));
        pink.setPosition(yellow.getX(), yellow.getY() + yellow.getHeight() + PADDING);
        fontsGroup.addActor(pink);

        Image brainIcon = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("cur-brains"));
        brainIcon.setSize(Common.scale(24), Common.scale(24));
        // Uses unitIcon's x so all row icons line up in one column.
        brainIcon.setPosition(unitIcon.getX(), pink.getY() + Common.scale(18));
        fontsGroup.addActor(brainIcon);

        // Starts empty; updateByUpBrains fills it on the first refresh.
        addBrain = new Label(null, new Label.LabelStyle(Common.getNormalFont(), Color.WHITE));
        addBrain.setAlignment(Align.right);
        addBrain.setPosition(brainIcon.getX() - Common.scale(2), brainIcon.getY() + Common.scale(11.5f));
        fontsGroup.addActor(addBrain);

        Label brainExplain = new Label(bundle.get("forBoosts"),
                new Label.LabelStyle(Common.getSmallFont(), Color.WHITE));
        brainExplain.setAlignment(Align.right);
        brainExplain.setPosition(pink.getX() + pink.getWidth() - Common.scale(8), pink.getY() + Common.scale(5));
        // With zero width and right alignment, the text runs leftward from x, so its right edge
        // sits 8 scaled units inside the row's right edge.
        brainExplain.setWidth(0);
        fontsGroup.addActor(brainExplain);

        // Registered so setSacrificeAbility can hide these two labels.
        hidedActor.add(addBrain);
        hidedActor.add(brainExplain);
    }

    public void makeBoostBlock(AssetManager assetManager) {
        // Needs blue to exist already, because the row sits one row plus padding above it.
        yellow = makeColorButton(Common.createColor(255, 230, 108));
        yellow.setPosition(blue.getX(), blue.getY() + blue.getHeight() + PADDING);
        fontsGroup.addActor(yellow);

        boostIcon = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("cur-boost"));
        boostIcon.setSize(Common.scale(24), Common.scale(24));
        boostIcon.setPosition(unitIcon.getX(), yellow.getY() + Common.scale(18));
        fontsGroup.addActor(boostIcon);

        addBoost = new Label(null, new Label.LabelStyle(Common.getNormalFont(), Common.getBaseColor()));
        addBoost.setAlignment(Align.right);
        addBoost.setPosition(boostIcon.getX() - Common.scale(4), boostIcon.getY() + Common.scale(12));
        fontsGroup.addActor(addBoost);

        boostExplain = new Label(bundle.get("boostForAll"),
                new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor()));
        boostExplain.setAlignment(Align.right);
        boostExplain.setPosition(yellow.getX() + yellow.getWidth() - Common.scale(8), yellow.getY() + Common.scale(5));
        boostExplain.setWidth(0);
        fontsGroup.addActor(boostExplain);

        hidedActor.add(addBoost);
        hidedActor.add(boostExplain);
    }

    public void makePartsBlock(AssetManager assetManager, boolean visible) {
        blue = makeColorButton(Common.createColor(77, 195, 255));
        blue.setPosition(0, 0);
        blue.setVisible(visible);

        fontsGroup.addActor(blue);

        unitIcon = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("cur-unit"));
        unitIcon.setSize(Common.scale(24), Common.scale(24));
        unitIcon.setPosition(blue.getWidth() - unitIcon.getWidth() - Common.scale(8), blue.getY() + Common.scale(18));
        unitIcon.setVisible(visible);
        fontsGroup.addActor(unitIcon);

        // Fixed at one part per sacrifice; nothing else in this class changes this text.
        unitsCount = new Label("1", new Label.LabelStyle(Common.getNormalFont(), Color.WHITE));
        unitsCount.setAlignment(Align.right);
        unitsCount.setPosition(unitIcon.getX() - Common.scale(8), unitIcon.getY() + Common.scale(5));
        unitsCount.setVisible(visible);
        fontsGroup.addActor(unitsCount);

        unitExplain = new Label(bundle.get("partOfIdiot"),
                new Label.LabelStyle(Common.getSmallFont(), Color.WHITE));
        unitExplain.setAlignment(Align.right);
        unitExplain.setPosition(blue.getWidth() - Common.scale(8), blue.getY() + Common.scale(5));
        unitExplain.setWidth(0);
        unitExplain.setVisible(visible);
        fontsGroup.addActor(unitExplain);

        // Only the count and caption are registered; the blue block and its icon are not.
        hidedActor.add(unitsCount);
        hidedActor.add(unitExplain);
    }

    public void makeQuestRewardBlock(AssetManager assetManager) {
        // This local shadows the field blue, so the parts row field is untouched; the row uses the
        // pink colour.
        Image blue = makeColorButton(Common.createColor(255, 76, 139));
        // Reads yellow's y through the same helper that makeShift writes with, so after the shift
        // the new row sits one row above yellow's new position.
        blue.setPosition(yellow.getX(), Common.getYFromFontsActor(yellow) + HEIGHT + PADDING);
        fontsGroup.addActor(blue);

        Image brainIcon = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("cur-brains"));
        brainIcon.setSize(Common.scale(24), Common.scale(24));
        brainIcon.setPosition(unitIcon.getX(), blue.getY() + Common.scale(18));
        fontsGroup.addActor(brainIcon);

        questRewardLabel = new Label(null, new Label.LabelStyle(Common.getNormalFont(), Color.WHITE));
        questRewardLabel.setAlignment(Align.right);
        questRewardLabel.setPosition(brainIcon.getX() - Common.scale(2), brainIcon.getY() + Common.scale(11.5f));
        fontsGroup.addActor(questRewardLabel);

        Label brainExplain = new Label(bundle.get("questReward"),
                new Label.LabelStyle(Common.getSmallFont(), Color.WHITE));
        brainExplain.setAlignment(Align.right);
        brainExplain.setPosition(blue.getX() + blue.getWidth() - Common.scale(8), blue.getY() + Common.scale(5));
        brainExplain.setWidth(0);
        // Not added to hidedActor, so setSacrificeAbility leaves this row visible.
        fontsGroup.addActor(brainExplain);
    }

    protected Image makeColorButton(Color color){
        return makeColorButton(new TextureRegionDrawable(new TextureRegion(Common.getTexture(color))));
    }

    protected  Image makeColorButton(Drawable drawable){
        return makeColorButtonFromDrawable(drawable, HEIGHT);
    }

    /**
     * Despite the name, the height is 1.5 times the normal row, not twice.
     */
    protected Image makeColorButtonDoubled(Drawable drawable) {
        return makeColorButtonFromDrawable(drawable, 1.5f * HEIGHT);
    }

    protected Image makeColorButtonDoubled(Color color) {
        return makeColorButtonFromDrawable(new TextureRegionDrawable(new TextureRegion(Common.getTexture(color))), 1.5f * HEIGHT);
    }

    protected Image makeColorButtonFromDrawable(Drawable drawable, float height) {
        Image button = new Image(drawable);
        // Every row is half the world width after scaling, whatever its height.
        button.setSize(Common.scale(IdiotsGame.getWorldWidth() / 2), height);
        return button;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!lockData){
            // timeToUpdate starts at 0, so the first act with a positive delta refreshes at once;
            // later refreshes happen about once per second.
            timeToUpdate -= delta;
            if (timeToUpdate < 0){
                timeToUpdate = 1f;
                updateByUpBrains();
            }
        }
    }

    public void updateByUpBrains(){
        BigInteger currentUpBrains = GameManager.getInstance().getGameModel().getUpBrains();
        // A null value means no refresh has run yet; compareTo is used so equal values with
        // different representations still count as unchanged.
        if (lastUpBrains == null || lastUpBrains.compareTo(currentUpBrains) != 0){
            addBrain.setText("+" + Common.coolFormatString(currentUpBrains));

            // The boost is computed from the same upBrains value and then converted with
            // toBigInteger before rounding.
            BigInteger currentBoost = (GameManager.getInstance().getGameModel().computeBrainBoost(currentUpBrains)).toBigInteger();

            currentBoost = getRoundedBigInteger(currentBoost);

            addBoost.setText("+" + Common.coolFormatString(currentBoost) + "%");
            lastUpBrains = currentUpBrains;
        }
    }

    /**
     * Values below 1000 always move up to the next multiple of ten, for example 0 becomes 10, 37
     * becomes 40, 40 becomes 50 and 999 becomes 1000; values of 1000 and above are returned
     * unchanged. intValue is safe here because the number is below 1000.
     */
    public BigInteger getRoundedBigInteger(BigInteger number) {
        return number.compareTo(BigInteger.valueOf(1000)) < 0
                ? BigInteger.valueOf((number.intValue() / 10 + 1) * 10) : number;
    }

    /**
     * Locking stops the periodic refresh in act. Each call with true shifts the rows again and
     * builds another quest row.
     */
    public void setLockData(boolean lockData) {
        this.lockData = lockData;
        if (lockData){
            // Pink is not in this list, so it keeps its place while the yellow and blue rows and
            // their labels drop by one row plus padding.
            makeShift(HEIGHT + PADDING, yellow, boostIcon, addBoost, boostExplain, blue, unitIcon, unitsCount, unitExplain);
            makeQuestRewardBlock(assetManager);
        }
    }

    private void makeShift(float shift, Actor... actors) {
        for (Actor actor : actors) {
            // Example: an actor at y = HEIGHT+PADDING moves to y = 0 when shift is HEIGHT+PADDING.
            Common.setYForFontsActor(actor, Common.getYFromFontsActor(actor) - shift);
        }
    }

    /**
     * Needs setLockData(true) to have run first, because the label is created there.
     */
    public void updateQuestReward(){
        questRewardLabel.setText("+" + Common.coolFormatString(GameManager.getInstance().getQuestReward()));
    }

    /**
     * Passes the flag to the FontsGroup, which the constructor set to true.
     */
    public void setBatchTransparent(boolean batchTransparent){
        fontsGroup.setUseBatchColor(batchTransparent);
    }

    /**
     * Disabling shows the overlay and message and hides every registered label, while the coloured
     * blocks and icons stay visible; enabling reverses this.
     */
    public void setSacrificeAbility(boolean enable) {
        hover.setVisible(!enable);
        sacrificeNotAllowed.setVisible(!enable);
        for (Actor actor : hidedActor) {
            actor.setVisible(enable);
        }
    }
}
