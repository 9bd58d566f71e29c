/*
 * Builds a full-screen popup that shows one chest: its name, a large cap and body drawn from four
 * textures, a row of the prizes inside, and buttons to burn the chest for energy, open it for
 * drugs, or start a timed opening. The constructor builds every child once, loads the big chest
 * textures synchronously and subscribes to chest and view event streams. After that, updateByChest
 * or updateWithNextChest reconfigure visibility and positions for a given chest. The fields chest,
 * chestActor and prise are shared state that button listeners and per-frame act overrides read, so
 * taps always act on whatever was set last.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.common.Pair;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Chest;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.pricses.BoostPrise;
import com.torromex.animarium.model.pricses.ChestPrise;
import com.torromex.animarium.model.pricses.IdiotsPrise;
import com.torromex.animarium.model.pricses.ResourcePrice;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.animarium.view.events.MoneyFlyEvent;
import com.torromex.animarium.view.events.ViewEvents;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The group fills the world, but with Touchable.childrenOnly it takes no touches itself, so taps
 * outside the visible children pass to actors beneath.
 */
public class ChestPopupActor extends Group {
    private static final String TAG = ChestPopupActor.class.getSimpleName();

    /**
     * Vertical offset of the white panel from the bottom; the bottomTap strip covers exactly this
     * band.
     */
    private static final float BASE_PADDING = 89;
    /**
     * Reference height that the cap, body, labels, key and prize row Y positions are measured down
     * from.
     */
    private static final float BASE_HEIGHT = 303;

    /**
     * Chest currently described by the popup, set by updateByChest (only when its actor holds a
     * chest) and by updateWithNextChest; the button listeners and processButton read it.
     */
    private Chest chest;
    /**
     * Null until the first updateByChest, which is why both act overrides and the chest event
     * filter check it; updateWithNextChest leaves it unchanged.
     */
    private ChestActor chestActor;

    private final FontsGroup fontsGroup = new FontsGroup();

    private final Label chestName, chestState;
    private final AssetManager assetManager;
    private final I18NBundle bundle;
    private final TextureAtlas atlas;
    private final Group drugsButton;
    private Label drugsLabel;
    private final Group kickDrugsButton;
    private final Label kickDrugsLabel;
    /**
     * Prize and empty-slot actors currently in fontsGroup, kept so they can be removed on rebuild
     * and moved together by moveChestUp and updateByChest.
     */
    private final List<Actor> inside = new ArrayList<>();
    /**
     * Energy reward written only by saleChestActor's getMessage and read by its tap listener, so
     * the tap uses the value from the last getMessage call.
     */
    private BigInteger prise;
    private final Label openMessage;
    private final Table capTable;
    private final Table bodyTable;
    private final Label progressLabel;
    private final Actor bottomTap;
    private final Image point;
    private final Image progressBackground;
    private final Image progress;
    private final Image key;
    private final Image verticalBreak;
    private final ChestButtonActor saleChestActor, openChestForDrugs, startOpenChest;
    private FontsGroup buttonsBlock;
    private final Label insideLabel;

    public ChestPopupActor(final AssetManager assetManager) {
        setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight());
        setTouchable(Touchable.childrenOnly);
        this.assetManager = assetManager;
        bundle = assetManager.get("i18n/bundle", I18NBundle.class);
        atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);
        // The four textures are only queued here; finishLoading blocks until they are loaded,
        // which the assetManager.get calls in the cap and body blocks below depend on.
        assetManager.load(Common.getCurrentImageFolder() + "chest-big-cap_0.png", Texture.class);
        assetManager.load(Common.getCurrentImageFolder() + "chest-big-cap_1.png", Texture.class);
        assetManager.load(Common.getCurrentImageFolder() + "chest-big-body_0.png", Texture.class);
        assetManager.load(Common.getCurrentImageFolder() + "chest-big-body_1.png", Texture.class);
        assetManager.finishLoading();

        fontsGroup.setSize(getWidth(), 207);
        fontsGroup.setUseBatchColor(true);

        // White panel 291 high starting at BASE_PADDING, leaving the band below it uncovered for
        // bottomTap.
        final Image baseImage = new Image(Common.getTexture(Color.WHITE));
        baseImage.setSize(getWidth(), 291);
        baseImage.setY(BASE_PADDING);
        addActor(baseImage);

        point = new Image(atlas.findRegion("chest-popup-point"));
        point.setSize(24, 12);
        // With a 12-high point this gives Y = 303 - 12 - 1 + 89 = 379, so it spans 379 to 391 and
        // sticks out above the panel top at 89 + 291 = 380.
        point.setY(BASE_HEIGHT - point.getHeight() - 1 + BASE_PADDING);
        addActor(point);

        chestName = new Label(null, new Label.LabelStyle(Common.getNormalFont(), Common.getBaseColor()));
        chestName.pack();
        // Zero width with center alignment makes the text center on the X set next, half the popup
        // width.
        chestName.setWidth(0);
        chestName.setPosition((getWidth()) / 2, BASE_HEIGHT - 22 - Common.unscale(chestName.getHeight()) + BASE_PADDING);
        chestName.setAlignment(Align.center);
        fontsGroup.addActor(chestName);

        TextureRegion bgTexture = atlas.findRegion("button-yellow-38h-bg");
        NinePatch patch = new NinePatch(bgTexture, Common.realScaleToInt(16), Common.realScaleToInt(16),
                Common.realScaleToInt(6), Common.realScaleToInt(18));
        NinePatchDrawable normalBackground = new NinePatchDrawable(patch);
        Label.LabelStyle style = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
        style.background = normalBackground;

        bgTexture = atlas.findRegion("button-attention-38h-bg");
        patch = new NinePatch(bgTexture, Common.realScaleToInt(12), Common.realScaleToInt(12),
                Common.realScaleToInt(6), Common.realScaleToInt(18));
        NinePatchDrawable attentionBackground = new NinePatchDrawable(patch);
        Label.LabelStyle attentionStyle = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
        attentionStyle.background = attentionBackground;

        // Drugs-price button whose label is filled in by updateWithNextChest; its tap goes
        // straight to buyChestForDrugs without the isEasy check the other buttons make.
        Pair<Group, Label> pair = makeDrugsButton();
        kickDrugsButton = pair.key;
        kickDrugsLabel = pair.value;
        kickDrugsButton.addListener(new ButtonInputListener(kickDrugsButton) {
            @Override
            public void action() {
                buyChestForDrugs();
            }
        });
        fontsGroup.addActor(kickDrugsButton);

        // Shown only in the non-closed branch of updateByChest; updateWithNextChest hides it.
        openMessage = new Label(bundle.get("inProcess"), new Label.LabelStyle(Common.getSmallFont(), Common.createColor(156, 164, 168)));
        openMessage.setAlignment(Align.center);
        openMessage.setWidth(Common.scale(getWidth()));
        openMessage.setY(325);
        fontsGroup.addActor(openMessage);

        {
            // Cap is two halves in a table; each NinePatch is scaled by height over texture
            // height, so the texture maps to 80 scaled units tall.
            float height = Common.scale(80);
            int offsetY = Common.realScaleToInt(26);

            Texture textureTop = assetManager.get(Common.getCurrentImageFolder() + "chest-big-cap_0.png", Texture.class);
            textureTop.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // Left half keeps its right offsetY columns unstretched and stretches the rest, so the
            // middle of the cap keeps its shape when widened.
            NinePatch patchTop = new NinePatch(textureTop, 0, offsetY, 0, 0);
            final float scale = height / textureTop.getHeight();
            patchTop.scale(scale, scale);
            Image chestCap = new Image(patchTop);

            Texture textureRight = assetManager.get(Common.getCurrentImageFolder() + "chest-big-cap_1.png", Texture.class);
            textureRight.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // Mirror of the left half: its left offsetY columns, at the seam, stay fixed.
            NinePatch patchRight = new NinePatch(textureRight, offsetY, 0, 0, 0);
            patchRight.scale(scale, scale);
            Image chestCapLeft = new Image(patchRight);
            chestCapLeft.setSize(Common.scale(IdiotsGame.getWorldWidth() / 2), height);

            capTable = new Table();
            capTable.setSize(Gdx.graphics.getWidth(), height);
            // Transform must be on for the rotateBy wobble that updateByChest adds to actually
            // rotate the table and its children.
            capTable.setTransform(true);
            capTable.add(chestCap).width(Common.scale(IdiotsGame.getWorldWidth() / 2) + Common.scale(1)).fillY();
            capTable.add(chestCapLeft).width(Common.scale(IdiotsGame.getWorldWidth() / 2) + Common.scale(1)).fillY();
            // Centered origin makes the wobble pivot around the middle of the cap instead of its
            // corner.
            capTable.setOrigin(capTable.getWidth() / 2, capTable.getHeight() / 2);
            fontsGroup.addActor(capTable);
        }

        {
            int offsetX = Common.realScaleToInt(26);
            int offsetY = Common.realScaleToInt(52);
            float height = Common.scale(132);

            Texture textureTop = assetManager.get(Common.getCurrentImageFolder() + "chest-big-body_0.png", Texture.class);
            textureTop.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // Body halves keep offsetY columns fixed at the outer edge and offsetX at the seam;
            // the right half swaps them so the pair is symmetric.
            NinePatch patchTop = new NinePatch(textureTop, offsetY, offsetX, 0, 0);
            final float scale = height / textureTop.getHeight();
            patchTop.scale(scale, scale);
            Image chestBody = new Image(patchTop);

            Texture textureRight = assetManager.get(Common.getCurrentImageFolder() + "chest-big-body_1.png", Texture.class);
            textureRight.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            NinePatch patchRight = new NinePatch(textureRight, offsetX, offsetY, 0, 0);
            patchRight.scale(scale, scale);
            Image chestBodyRight = new Image(patchRight);

            bodyTable = new Table();
            bodyTable.setSize(Gdx.graphics.getWidth(), height);
            bodyTable.add(chestBody).width(Common.scale(IdiotsGame.getWorldWidth() / 2) + Common.scale(1)).fillY();
            bodyTable.add(chestBodyRight).width(Common.scale(IdiotsGame.getWorldWidth() / 2) + Common.scale(1)).fillY();
        }

        {
            // Button block laid out as a 2x2 grid inside boughtBackground: the full-width sale
            // button on the top row, open-for-drugs and start-open sharing the bottom row.
            buttonsBlock = new FontsGroup();
            buttonsBlock.setSize(Common.scale(IdiotsGame.getWorldWidth()), Common.scale(207));
            buttonsBlock.setUseBatchColor(true);
            Image background = new Image(Common.getTexture(Common.createColor(225, 229, 237)));
            background.setSize(Common.scale(IdiotsGame.getWorldWidth()), buttonsBlock.getHeight());
            buttonsBlock.addActor(background);

            chestState = new Label(null, new Label.LabelStyle(Common.getSmallFont(), Common.createColor(156, 164, 168)));
            chestState.setWidth(0);
            chestState.setPosition(Common.scale(IdiotsGame.getWorldWidth() / 2), Common.scale(170));
            chestState.setAlignment(Align.center);
            buttonsBlock.addActor(chestState);

            NinePatch patchBought = new NinePatch(atlas.findRegion("push-white-bg"), Common.realScaleToInt(5), Common.realScaleToInt(5),
                    Common.realScaleToInt(5), Common.realScaleToInt(5));
            final Image boughtBackground = new Image(new NinePatchDrawable(patchBought));
            boughtBackground.setSize(Common.scale(301), Common.scale(149));
            // Centers the 301-wide background horizontally, 9 scaled units above the block bottom.
            boughtBackground.setPosition((Common.scale(IdiotsGame.getWorldWidth()) - boughtBackground.getWidth()) / 2, Common.scale(9));
            buttonsBlock.addActor(boughtBackground);

            saleChestActor = new ChestButtonActor(assetManager, "cur-energy", "saleChest", Common.getBlueColor()) {
                @Override
                protected String getMessage(Chest chest) {
                    // Reward is energy times burnPrise divided by 100 with integer truncation,
                    // e.g. energy 1299 and burnPrise 8 give 10392 / 100 = 103.
                    ChestPopupActor.this.prise = GameManager.getInstance().getGameModel().getEnergy()
                            .multiply(BigInteger.valueOf(chest.getData().burnPrise)).divide(BigInteger.valueOf(100));
                    // With ads available both the base and the multiplied reward are shown; the
                    // multiplication goes through BigDecimal and toBigInteger truncates, so 103
                    // with a multiplier of 2.5 becomes 257 before formatting.
                    return GameManager.getInstance().canShowAds() ?
                            String.format("+%s/ +%s", Common.coolFormatString(prise, true),
                                    Common.coolFormatString(new BigDecimal(prise).multiply(
                                            BigDecimal.valueOf(GameConfig.getInstance().getAdsMultiplierForChestSpraying())).toBigInteger(), true))
                            : String.format("+%s", Common.coolFormatString(prise, true));
                }
            };
            saleChestActor.setSize(boughtBackground.getWidth(), boughtBackground.getHeight() / 2);
            saleChestActor.setPosition(boughtBackground.getX(), boughtBackground.getY() + boughtBackground.getHeight() / 2);
            saleChestActor.addListener(new ButtonInputListener(saleChestActor) {
                @Override
                public void action() {
                    // Easy chests ignore the tap here; processButton also dims this button to 20%
                    // alpha for them.
                    if (chest.isEasy()) {
                        return;
                    }
                    // The chest is dropped first; with ads the blackout carries prise for later
                    // handling, otherwise the energy is added at once, the blackout is cleared and
                    // a money-fly starts from the screen center.
                    GameManager.getInstance().dropChest(chest);
                    if (GameManager.getInstance().canShowAds()) {
                        MainScreenEvents.instance().getBlackouts().onNext(Blackout.CHEST_THROWING.setValue(prise));
                    } else {
                        MainScreenEvents.instance().getBlackouts().onNext(Blackout.CHEST_THROWING.setValue(0));
                        GameManager.getInstance().getGameModel().addEnergy(prise);
                        MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
                        MainScreenEvents.instance().getMoneyFlyEvents().onNext(new MoneyFlyEvent(new Vector2(IdiotsGame.getWorldWidth() / 2, IdiotsGame.getWorldHeight() / 2), prise));
                    }
                }
            });
            buttonsBlock.addActor(saleChestActor);

            openChestForDrugs = new ChestButtonActor(assetManager, "cur-drugs", "openNow", Common.getGreenColor()) {

                @Override
                protected String getMessage(Chest chest) {
                    return Integer.toString(chest.getData().openChestDrugsPrise);
                }
            };
            openChestForDrugs.setSize(boughtBackground.getWidth() / 2, boughtBackground.getHeight() / 2);
            openChestForDrugs.setPosition(boughtBackground.getX(), boughtBackground.getY());
            openChestForDrugs.addListener(new ButtonInputListener(openChestForDrugs) {
                @Override
                public void action() {
                    if (chest.isEasy()) {
                        return;
                    }
                    buyChestForDrugs();
                }
            });
            buttonsBlock.addActor(openChestForDrugs);

            startOpenChest = new ChestButtonActor(assetManager, "cur-time", "startOpen", Common.getBaseColor()) {
                @Override
                protected String getMessage(Chest chest) {
                    // Open time is multiplied by 1000 before formatting, the same conversion
                    // progressLabel uses for its clock.
                    long time = (long) (chest.getOpenTime() * 1000);
                    return Common.getTimeString(assetManager, time);
                }
            };
            startOpenChest.setSize(boughtBackground.getWidth() / 2, boughtBackground.getHeight() / 2);
            startOpenChest.setPosition(boughtBackground.getX() + openChestForDrugs.getWidth(), boughtBackground.getY());
            startOpenChest.addListener(new ButtonInputListener(startOpenChest) {
                @Override
                public void action() {
                    // Starts opening the chest held by chestActor, not the chest field, and makes
                    // no isEasy check.
                    GameManager.getInstance().startOpenChest(chestActor.getChest());
                }
            });
            buttonsBlock.addActor(startOpenChest);

            Image horizontalBreak = new Image(Common.getTexture(Common.createColor(225, 229, 237)));
            horizontalBreak.setSize(boughtBackground.getWidth(), Common.scale(1));
            // One-unit line centered vertically in the background, dividing the top and bottom
            // rows.
            horizontalBreak.setPosition(boughtBackground.getX(), boughtBackground.getY() + (boughtBackground.getHeight() - Common.unscale(horizontalBreak.getHeight())) / 2);
            buttonsBlock.addActor(horizontalBreak);

            verticalBreak = new Image(Common.getTexture(Common.createColor(225, 229, 237)));
            // Spans only the bottom row, splitting the two half-width buttons; it is hidden
            // whenever only one bottom button is shown.
            verticalBreak.setSize(Common.scale(1), boughtBackground.getHeight() / 2);
            verticalBreak.setPosition(boughtBackground.getX() + (boughtBackground.getWidth() - Common.unscale(verticalBreak.getWidth())) / 2, boughtBackground.getY());
            buttonsBlock.addActor(verticalBreak);

            fontsGroup.addActor(buttonsBlock);
        }

        // Added after buttonsBlock, so the body draws over the buttons, while the cap, added
        // earlier, draws beneath both.
        fontsGroup.addActor(bodyTable);

        key = new Image(atlas.findRegion("chest-key"));
        key.setSize(Common.scale(22), Common.scale(38));
        // Centered horizontally; the origin set next is the pivot for the endless spin added while
        // a chest is opening.
        key.setX((getWidth() - Common.unscale(key.getWidth())) / 2);
        key.setOrigin(Common.scale(11), Common.scale(21));
        fontsGroup.addActor(key);

        TextureRegion texture = atlas.findRegion("progress-2h-black-bg");
        NinePatch patchBg = new NinePatch(texture, 2, 2, 0, 0);
        progressBackground = new Image(patchBg);
        progressBackground.setSize(200, 2);
        texture = atlas.findRegion("progress-2h-black-fill");
        NinePatch patchFill = new NinePatch(texture, 2, 2, 0, 0);
        // Fill bar over a 200-wide, 2-high background; its width shrinks as the opening chest
        // progresses.
        progress = new Image(patchFill) {
            // Shows the remaining time of the chest that is currently being opened
            @Override
            public void act(float delta) {
                super.act(delta);
                // Since && binds tighter than ||, this returns early, keeping the last width, when
                // there is no chest, when the kick button is visible, or when the shown chest is
                // not opening and another opening could be started.
                if (chestActor == null || chestActor.getChest() == null || kickDrugsButton.isVisible()
                        || chestActor.getChest().getState() != Chest.State.PROCESS && GameManager.getInstance().canStartOpenChest()) {
                    return;
                }

                Chest focusChest = null;
                // If the shown chest is not the one opening, the bar follows the first PROCESS
                // chest in the model's list, so a blocked closed chest shows the running
                // countdown.
                if (chestActor.getChest().getState() != Chest.State.PROCESS) {
                    for (Chest chest : GameManager.getInstance().getGameModel().getChests()) {
                        if (chest != null && chest.getState() == Chest.State.PROCESS) {
                            focusChest = chest;
                            break;
                        }
                    }
                } else {
                    focusChest = chestActor.getChest();
                }

                if (focusChest == null) {
                    return;
                }

                // Width is 200 times the remaining fraction, e.g. getPercent 0.25 gives 150; at 1
                // or more the bar is hidden.
                float percent = 1f - focusChest.getPercent();
                if (percent > 0) {
                    setWidth(200f * percent);
                    setVisible(true);
                } else {
                    setVisible(false);
                }
            }
        };
        // Initial state from the model's progress, e.g. 40 gives visible and 40 / 100 * 200 = 80
        // wide, until the act override takes over.
        if (GameManager.getInstance().getGameModel().getProgress() / 100f > 0) {
            progress.setVisible(true);
        } else {
            progress.setVisible(false);
        }
        progress.setSize(GameManager.getInstance().getGameModel().getProgress() / 100f * 200, 2);

        {
            // Second drugs button, the one shown beside the progress bar in non-closed states.
            Pair<Group, Label> p = makeDrugsButton();
            drugsButton = p.key;
            drugsLabel = p.value;
        }
        drugsButton.addListener(new ButtonInputListener(drugsButton) {
            @Override
            public void action() {
                // Uses chestActor's id, so a tap before the first updateByChest would fail; a
                // false result opens the donate blackout with the chest's drugs price.
                boolean buy = GameManager.getInstance().openChestForDrugs(ChestPopupActor.this.chestActor.getId());
                if (!buy) {
                    MainScreenEvents.instance().getBlackouts().onNext(Blackout.OPEN_DONATE.setValue(ChestPopupActor.this.chestActor.getChest().getData().openChestDrugsPrise));
                }
            }
        });

        progressLabel = new Label(null, new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor())) {

            private Date date = new Date();
            // Formatter in UTC so a duration in milliseconds prints as elapsed time without a
            // local offset, e.g. 3725 seconds gives 01:02:05.
            private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

            {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            @Override
            public void act(float delta) {
                super.act(delta);
                if (chestActor == null || chestActor.getChest() == null) {
                    return;
                } else {
                    // The label's own style is changed in place and set back so the label picks up
                    // the new font and color; if neither branch matches, text and style stay as
                    // they were.
                    Label.LabelStyle style = getStyle();
                    if (ChestPopupActor.this.chestActor.getChest().getState() == Chest.State.PROCESS) {
                        style.font = Common.getSmallFont();
                        style.fontColor = Common.getBaseColor();
                        date.setTime((long) (1000 * chestActor.getChest().getOpenTime()));

                        setText(bundle.format("weOpen", format.format(date)));
                    } else if (!GameManager.getInstance().canStartOpenChest()){
                        style.font = Common.getSmallFont();
                        // Red text is used when the shown chest is not opening and another chest
                        // holds the opening slot.
                        style.fontColor = Common.createColor(251, 88, 65);

                        setText(bundle.get("openAnotherChest"));
                    }
                    setStyle(style);
                }
            }
        };
        progressLabel.pack();
        progressLabel.setWidth(Common.scale(200));
        progressLabel.setAlignment(Align.center);

        // Centers the bar, a 5-unit gap and the drugs button as one row, e.g. world width 400 and
        // button width 100 give X = (400 - 200 - 5 - 100) / 2 = 47.5.
        progressBackground.setPosition((IdiotsGame.getWorldWidth() - 200 - 5 -
                Common.unscale(drugsButton.getWidth())) / 2, 126);
        progress.setPosition(progressBackground.getX(), progressBackground.getY());

        addActor(progressBackground);
        addActor(progress);

        // Drugs button sits right of the bar after the 5-unit gap, at the panel bottom.
        drugsButton.setPosition(progressBackground.getX() + progressBackground.getWidth() + 5,
                BASE_PADDING);
        fontsGroup.addActor(drugsButton);
        // Label sits directly below the bar, starting at the same X.
        progressLabel.setPosition(progressBackground.getX(),
                progressBackground.getY() - Common.unscale(progressLabel.getHeight()));
        fontsGroup.addActor(progressLabel);

        insideLabel = new Label(bundle.get("inside"), new Label.LabelStyle(Common.getSmallFont(), Color.WHITE));
        insideLabel.setX(40);
        fontsGroup.addActor(insideLabel);

        addActor(fontsGroup);

        // Invisible strip over the band below the panel; a tap clears the blackout, and it is
        // visible only while the shown chest is opening.
        bottomTap = new Actor();
        bottomTap.setSize(IdiotsGame.getWorldWidth(), BASE_PADDING);
        bottomTap.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
            }
        });
        addActor(bottomTap);

        // Re-runs updateByChest when an event arrives for the very chest object shown (identity
        // comparison), keeping the popup in step with state changes.
        GameManager.getInstance().getChestEvents()
                .filter(chestEvent -> chestActor != null && chestEvent.chest == chestActor.getChest())
                .subscribe(chestEvent -> {
                    updateByChest(chestActor);
                });

        // Each BLOCK view event shakes the kick-drugs button.
        MainScreenEvents.instance().getViewEvents()
                .filter(viewEvents -> viewEvents == ViewEvents.BLOCK)
                .subscribe(viewEvents -> {
                    kickDrugsButton.addAction(getShakeAction());
                });
    }

    /**
     * Does nothing without a chest; when openCustomChest returns false the donate blackout opens
     * with the chest's drugs price.
     */
    private void buyChestForDrugs() {
        if (chest != null && !GameManager.getInstance().openCustomChest(chest, -1, true)) {
            MainScreenEvents.instance().getBlackouts().onNext(Blackout.OPEN_DONATE.setValue(chest.getData().openChestDrugsPrise));
        }
    }

    /**
     * Moves up 10, down 20, then up 10 over 0.3 seconds, so the button ends where it started.
     */
    private SequenceAction getShakeAction() {
        float delta = 20f;
        float time = .1f;
        return Actions.sequence(
                Actions.moveBy(0, delta / 2, time),
                Actions.moveBy(0, -delta, time),
                Actions.moveBy(0, delta / 2, time));
    }

    /**
     * Builds a 100x62 button with a right-aligned price label and a drugs icon, plus a green
     * "open" caption added first so it draws beneath the button; returns the group and the price
     * label so callers can set the text.
     */
    private Pair<Group, Label> makeDrugsButton() {
        Group group = new Group();
        Table drugsButton = new Table();
        drugsButton.setTouchable(Touchable.enabled);
        drugsButton.setSize(Common.scale(100), Common.scale(62));
        final Label drugsLabel = new Label("", new Label.LabelStyle(Common.getNormalFont(), Color.WHITE));
        drugsLabel.setAlignment(Align.right);
        drugsButton.add(drugsLabel).expand().right().padRight(Common.scale(6));
        Image icon = new Image(atlas.findRegion("cur-drugs"));
        drugsButton.add(icon).width(Common.scale(24)).height(Common.scale(24)).padRight(Common.scale(9));
        int offsetY = Common.realScaleToInt(18);
        TextureRegion bgTexture = atlas.findRegion("button-drugs-38h-bg");
        NinePatch patch = new NinePatch(bgTexture, Common.realScaleToInt(12), Common.realScaleToInt(12),
                Common.realScaleToInt(6), offsetY);
        drugsButton.setBackground(new NinePatchDrawable(patch));

        Label greenLabel = new Label(bundle.get("open"), new Label.LabelStyle(Common.getSmallFont(), Common.createColor(92, 213, 63)));

        group.addActor(greenLabel);

        greenLabel.setX((drugsButton.getWidth() - greenLabel.getWidth()) / 2);
        // Caption is centered and placed so its top meets offsetY, the height of the background's
        // bottom nine-patch band.
        greenLabel.setY(offsetY - greenLabel.getHeight());
        group.addActor(drugsButton);
        group.setSize(drugsButton.getWidth(), drugsButton.getHeight());
        return new Pair<>(group, drugsLabel);
    }

    /**
     * Resets the shared controls, then chooses between a compact layout for a closed chest that
     * can be opened and a lowered layout with the progress bar for every other case.
     */
    public void updateByChest(ChestActor chestActor) {
        this.chestActor = chestActor;

        // Moves the pointer so it sits centered over the tapped chest actor.
        updatePoint(chestActor);

        kickDrugsButton.setVisible(false);
        buttonsBlock.setVisible(true);
        startOpenChest.setVisible(true);
        bottomTap.setVisible(false);
        // This restores the half width (that of startOpenChest beside it) that updateWithNextChest
        // widens to the full block width.
        openChestForDrugs.setWidth(startOpenChest.getWidth());

        if (chestActor.getChest() != null) {
            chest = chestActor.getChest();
            updateChestName(chest);
            drugsLabel.setText(Integer.toString(chest.getData().openChestDrugsPrise));
            // Stops the previous chest's endless wobble and key spin; without this, forever
            // actions would pile up on every update.
            clearOpens();
            makeInnerPrises(chest);

            // Closed chest with a free slot: no timer widgets, both bottom buttons, and the chest
            // moved up.
            if (chest.getState() == Chest.State.CLOSED && GameManager.getInstance().canStartOpenChest()) {
                drugsButton.setVisible(false);
                progressBackground.setVisible(false);
                progress.setVisible(false);
                progressLabel.setVisible(false);
                verticalBreak.setVisible(true);

                openMessage.setVisible(false);

                moveChestUp();
            } else {
                drugsButton.setVisible(true);
                progressBackground.setVisible(true);
                progress.setVisible(true);
                progressLabel.setVisible(true);
                verticalBreak.setVisible(false);

                openMessage.setVisible(true);

                // Lowered layout puts each part 29 units below its moveChestUp position, e.g. cap
                // at BASE_HEIGHT - 68 instead of - 39, and the prize row 27 units lower.
                Common.setYForFontsActor(capTable, BASE_HEIGHT - 68);
                Common.setYForFontsActor(bodyTable, BASE_HEIGHT - 144);
                Common.setYForFontsActor(insideLabel, BASE_HEIGHT - 48);
                Common.setYForFontsActor(key, BASE_HEIGHT - 102 - Common.unscale(key.getHeight()) + BASE_PADDING + 1);

                for (Actor actor : inside) {
                    Common.setYForFontsActor(actor, BASE_HEIGHT - 114);
                }

                if (chest.getState() == Chest.State.PROCESS) {
                    key.setVisible(true);
                    bottomTap.setVisible(true);

                    buttonsBlock.setVisible(false);

                    // Cap wobbles by rotating +1, -2, +1 degrees while moving +3, -6, +3 units
                    // each 0.6 seconds; both sums are zero, so it does not drift.
                    float delta = 3;
                    float amplitude =1;
                    capTable.addAction(Actions.forever(Actions.parallel(
                            Actions.sequence(

                                    Actions.rotateBy(amplitude, .2f),

                                    Actions.rotateBy(-amplitude*2, .2f),

                                    Actions.rotateBy(amplitude, .2f)
                            ),
                            Actions.sequence(
                                    Actions.moveBy(0, delta, .2f),
                                    Actions.moveBy(0, -delta*2, .2f),
                                    Actions.moveBy(0, delta, .2f)
                            )
                    )));

                    // Spins the key 5 degrees clockwise every 0.1 seconds, 50 degrees per second,
                    // until clearOpens removes it.
                    key.addAction(Actions.forever(Actions.rotateBy(-5, .1f)));
                }
            }

            chestState.setText(bundle.format("newChest"));
            saleChestActor.updateByChest(chest);
            openChestForDrugs.updateByChest(chest);
            startOpenChest.updateByChest(chest);

            // Runs only when a chest is present, because processButton dereferences the chest
            // field.
            processButton();
        }

    }

    /**
     * Easy chests get their sale and open-for-drugs buttons set at once to 20% alpha, matching the
     * early returns in their listeners; startOpenChest is never dimmed.
     */
    public void processButton() {
        boolean isEasy = chest.isEasy();
        saleChestActor.addAction(isEasy ? Actions.alpha(0.2f) : Actions.alpha(1f));
        openChestForDrugs.addAction(isEasy ? Actions.alpha(0.2f) : Actions.alpha(1f));
    }

    /**
     * Compact layout used for closed openable chests and for updateWithNextChest.
     */
    private void moveChestUp() {
        Common.setYForFontsActor(capTable, BASE_HEIGHT - 39f);
        Common.setYForFontsActor(bodyTable, BASE_HEIGHT - 115f);
        Common.setYForFontsActor(insideLabel, BASE_HEIGHT - 21f);
        Common.setYForFontsActor(key, BASE_HEIGHT - 102 - Common.unscale(key.getHeight()) + BASE_PADDING + 30);

        for (Actor actor : inside) {
            Common.setYForFontsActor(actor, BASE_HEIGHT - 85f);
        }
    }

    /**
     * Centers the 24-wide point over the actor, e.g. actor X 100 and width 80 give 100 + (80 - 24)
     * / 2 = 128.
     */
    private void updatePoint(Actor chestActor) {
        point.setX(chestActor.getX() + (chestActor.getWidth() - point.getWidth()) / 2);
    }

    /**
     * Rebuilds the prize row: old actors are removed from fontsGroup first, then slots are laid
     * out with equal gaps and unused slots filled with empty actors up to the configured capacity.
     */
    private void makeInnerPrises(Chest chest) {
        for (Actor actor : inside) {
            actor.remove();
        }
        inside.clear();
        // Gap is the leftover width split into capacity + 1 parts, e.g. width 400, capacity 4 and
        // actor width 70 give (400 - 280) / 5 = 24, and slots at X 24, 118, 212, 306.
        float padding = (IdiotsGame.getWorldWidth()
                - GameConfig.getInstance().getMaxChestCapacity() * Common.unscale(InsideChestActor.getActorWidth()))
                / (GameConfig.getInstance().getMaxChestCapacity() + 1);
        boolean isIdiotShow = false;

        int idx = 0;
        for (ChestPrise prise : chest.getPrises()) {
            Actor actor;
            if (prise instanceof ResourcePrice) {
                ResourcePrice resourcePrice = (ResourcePrice) prise;
                actor = new InsideResourcesActor(assetManager, resourcePrice, chest);
            } else if (prise instanceof BoostPrise) {
                BoostPrise boostPrice = (BoostPrise) prise;
                actor = new InsideBoostActor(assetManager, boostPrice);
            } else if (prise instanceof IdiotsPrise) {
                // However many idiot prizes a chest has, only one actor is shown for them and it
                // takes a single slot.
                if (isIdiotShow) {
                    continue;
                }
                isIdiotShow = true;
                actor = new InsideIdiotsActor(assetManager, chest);
            } else {
                // Any prize type other than the three handled fails fast.
                throw new RuntimeException("Unsupported prise type");
            }
            actor.setX(idx * (Common.unscale(InsideChestActor.getActorWidth()) + padding) + padding);
            fontsGroup.addActor(actor);
            inside.add(actor);
            idx++;
        }

        // Fills from the first unused index, so the empty slots continue the same spacing.
        for (int i = idx; i < GameConfig.getInstance().getMaxChestCapacity(); ++i) {
            Actor actor = new EmptyBoostActor(assetManager);
            actor.setX(i * (Common.unscale(InsideChestActor.getActorWidth()) + padding) + padding);
            fontsGroup.addActor(actor);
            inside.add(actor);
        }
    }

    /**
     * Shows a chest for which there is no free place: only the sale button and a full-width
     * open-for-drugs button remain, timer widgets are hidden, and chestActor is left unchanged.
     */
    public void updateWithNextChest(Chest chest, Actor currentChestActor) {
        this.chest = chest;
        updateChestName(chest);
        makeInnerPrises(chest);
        updatePoint(currentChestActor);

        kickDrugsButton.setVisible(false);

        bottomTap.setVisible(false);

        chestState.setText(bundle.get("haventPlace"));
        drugsButton.setVisible(false);
        progress.setVisible(false);
        progressBackground.setVisible(false);
        progressLabel.setVisible(false);
        verticalBreak.setVisible(false);
        startOpenChest.setVisible(false);
        // Widened to the block width; updateByChest puts it back to half width.
        openChestForDrugs.setWidth(buttonsBlock.getWidth());
        kickDrugsLabel.setText(Integer.toString(chest.getData().openChestDrugsPrise));

        fontsGroup.recalculateChildrenPositions();

        saleChestActor.updateByChest(chest);
        openChestForDrugs.updateByChest(chest);
        startOpenChest.updateByChest(chest);

        moveChestUp();

        openMessage.setVisible(false);

        buttonsBlock.setVisible(true);

        processButton();
    }

    private void clearOpens() {
        capTable.clearActions();
        // A rotateTo with no duration resets any tilt from an interrupted wobble at once; leftover
        // Y offsets are overwritten by the setYForFontsActor calls in updateByChest.
        capTable.addAction(Actions.rotateTo(0));

        key.setVisible(false);
        key.clearActions();
    }

    private void updateChestName(Chest chest) {
        // Name comes from the bundle key built from the level, e.g. level 3 looks up "chest_3".
        final String name = bundle.get("chest_" + chest.getLevel());
        chestName.setText(name);
    }
}
