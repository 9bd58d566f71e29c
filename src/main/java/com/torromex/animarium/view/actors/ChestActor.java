/*
 * Draws one chest slot as a stack of scene2d children: a blank base, a slot image that depends on
 * state, the chest picture, a clock icon and a time label in a FontsGroup. The slot reads its
 * chest from the game model's chest array by index and then follows ChestEvent updates. Events for
 * its own index replace the chest and restyle the slot, while non-empty events for other indices
 * only restyle it. Each frame, act() refreshes the label with the time left, rewriting the text
 * only once the value has moved far enough.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Chest;
import com.torromex.animarium.model.events.ChestEvent;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ChestActor extends Group {
    private static final String TAG = ChestActor.class.getSimpleName();

    private final AssetManager assetManager;

    public static final int WIDTH = 72;
    public static final int HEIGHT = 74;
    private final TextureRegionDrawable processDrawable;
    private final TextureRegionDrawable openDrawable;
    private final TextureRegionDrawable closedDrawable;
    private final TextureRegionDrawable blockDrawable;
    private final NinePatchDrawable yellowBackground;
    private final NinePatchDrawable redBackground;
    private final NinePatchDrawable grayBackground;
    private Label timeLabel;
    private ClockActor clockActor;
    /**
     * Formats a millisecond count as hours and minutes. The constructor sets it to UTC, so
     * 5,400,000 ms reads "01:30" whatever the device time zone.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);

    private Chest chest;
    /**
     * Open time in milliseconds that was last written to the label. Starting at Long.MAX_VALUE
     * makes the first difference in updateLabel huge, so the first call with a non-ready chest
     * writes text.
     */
    private long lastTimeForOpen = Long.MAX_VALUE;
    /**
     * Reused on each label update rather than created every frame.
     */
    private Date tempDate = new Date();
    private Image background;
    private int id;

    private Image chestImage;
    private final I18NBundle bundle;
    /**
     * Resting y position, used for the drop-in distance in appearChest.
     */
    private final float y;

    /**
     * Needs the i18n bundle and the current texture pack already loaded in assetManager. id must
     * be a valid index into the game model's chest array, which supplies the initial chest.
     */
    public ChestActor(int id, final AssetManager assetManager, float x, float y) {
        this.assetManager = assetManager;
        this.id = id;
        bundle = assetManager.get("i18n/bundle", I18NBundle.class);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.y = y;
        setPosition(x, y);
        setSize(WIDTH, HEIGHT);

        final FontsGroup fontsGroup = new FontsGroup();

        processDrawable = new TextureRegionDrawable(assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("chest-slot-opens"));

        openDrawable = new TextureRegionDrawable(assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("chest-slot-opened"));

        closedDrawable = new TextureRegionDrawable(assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("chest-slot-lock-active"));

        blockDrawable = new TextureRegionDrawable(assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("chest-slot-lock-inactive"));


        Image base = new Image(new TextureRegionDrawable(assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("chest-slot-blank")));
        base.setSize(getWidth(), getHeight());
        addActor(base);

        background = new Image(closedDrawable);
        background.setSize(getWidth(), getHeight());
        addActor(background);

        chestImage = new Image(new TextureRegionDrawable(assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("chest-tmp")));
        chestImage.setSize(60, 60);
        // Sits at the top with a 1-unit margin: with HEIGHT 74 the picture's y is 74 - 60 - 1 =
        // 13. The 6-unit left offset, (72 - 60) / 2, centres it horizontally.
        chestImage.setPosition(6, getHeight() - chestImage.getHeight() - 1);
        addActor(chestImage);

        BitmapFont bitmapFont = Common.getSmallFont();
        Label.LabelStyle labelStyle = new Label.LabelStyle(bitmapFont, Color.WHITE);

        TextureRegion textBackground = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("mark-yellow-bg");
        // Only the left and right edges, 10 scaled units each, stay fixed when the label
        // stretches; the top and bottom splits are zero.
        NinePatch textPatch = new NinePatch(textBackground,
                Common.realScaleToInt(10),
                Common.realScaleToInt(10),
                0,
                0);

        // One scale factor, taken from the yellow region's width, is applied to all three label
        // backgrounds so they render at the same size.
        float scale = Common.scale(54) / textBackground.getRegionWidth();
        textPatch.scale(scale, scale);
        yellowBackground = new NinePatchDrawable(textPatch);

        textBackground = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("mark-red-bg");
        textPatch = new NinePatch(textBackground,
                Common.realScaleToInt(10),
                Common.realScaleToInt(10),
                0,
                0);
        textPatch.scale(scale, scale);
        redBackground = new NinePatchDrawable(textPatch);

        textBackground = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("mark-gray-bg");
        textPatch = new NinePatch(textBackground,
                Common.realScaleToInt(10),
                Common.realScaleToInt(10),
                0,
                0);

        textPatch.scale(scale, scale);
        grayBackground = new NinePatchDrawable(textPatch);


        labelStyle.background = yellowBackground;

        // Keeps the label's height fixed and re-centres it under the chest picture whenever its
        // text changes.
        timeLabel = new Label(null, labelStyle) {
            @Override
            public float getPrefHeight() {
                return Common.scale(16);
            }

            @Override
            public void setText(CharSequence newText) {
                // Skipping identical text avoids repacking and repositioning, because updateChest
                // can pass the same string again on every event.
                if (!newText.equals(getText().toString())) {
                    super.setText(newText);
                    pack();
                    // Label width is in scaled units, so it is unscaled before being centred in
                    // the 72-unit slot. The label sits 2 units below the chest picture's bottom
                    // edge.
                    float x = (ChestActor.this.getWidth() - Common.unscale(getWidth())) / 2;
                    float y = chestImage.getY() - 2;
                    Common.setPositionForFontsActor(timeLabel, x, y);
                    fontsGroup.recalculateChildrenPositions();
                }
            }
        };


        timeLabel.getMinWidth();

        timeLabel.setAlignment(Align.center);
        timeLabel.setPosition((getWidth() - Common.unscale(getWidth())) / 2, chestImage.getY() - 2);
        fontsGroup.addActor(timeLabel);


        clockActor = new ClockActor(assetManager);
        // Placed in the top-right corner with a 5-unit right margin.
        clockActor.setPosition(getWidth() - clockActor.getWidth() - 5, getHeight() - clockActor.getHeight());
        addActor(clockActor);

        // An empty slot is a null entry, and updateChest then hides everything except the base.
        chest = GameManager.getInstance().getGameModel().getChests()[id];
        updateChest();

        // Added after all the images so the label text draws over them, because a group draws its
        // children in insertion order.
        addActor(fontsGroup);


        GameManager.getInstance().getChestEvents().filter(chestEvent -> {
            return chestEvent.id == id;
        }).subscribe(chestEvent -> {


            // A slot that was empty resets lastTimeForOpen. The incoming chest's time is then
            // written even if it is larger than the last time shown.
            if (chest == null) {
                lastTimeForOpen = Long.MAX_VALUE;
            }

            chest = chestEvent.chest;
            // updateChest runs before appearChest because it clears the images' actions, which
            // would otherwise remove the drop-in.
            updateChest();
            updateLabel();

            // The drop-in plays for any event on this slot that carries a closed chest, not only
            // for a newly placed one.
            if (chest != null && chest.getState() == Chest.State.CLOSED) {
                appearChest();
            }
        });

        // Non-empty events from other slots re-run updateChest, so the closed-slot check against
        // GameManager.canStartOpenChest() is evaluated again here.
        GameManager.getInstance().getChestEvents().filter(chestEvent -> {
            return chestEvent.id != id && chestEvent.chest != null;
        }).subscribe(chestEvent -> updateChest());

    }


    /**
     * Drops the slot image, chest picture and label in from above. An instant moveBy lifts them by
     * twice the distance from y to the world top, and a one-second moveBy brings them back; both
     * run together in each actor's action list. For example, with a world height of 800 and y at
     * 100, the lift is 1400 units. The base and the clock do not move.
     */
    private void appearChest() {
        float difY = (IdiotsGame.getWorldHeight() - y) * 2;
        background.addAction(Actions.moveBy(0, difY));
        chestImage.addAction(Actions.moveBy(0, difY));
        timeLabel.addAction(Actions.moveBy(0, difY));

        float time = 1;
        background.addAction(Actions.moveBy(0, -difY, time));
        chestImage.addAction(Actions.moveBy(0, -difY, time));
        timeLabel.addAction(Actions.moveBy(0, -difY, time));
    }

    /**
     * Makes the children match the chest's state. It runs on many events, so it first resets scale
     * and clears actions; this stops heart animations from stacking or leaving the images
     * mid-pulse.
     */
    private void updateChest() {

        chestImage.setScale(1, 1);
        background.setScale(1, 1);

        if (chest == null) {
            background.setVisible(false);
            chestImage.setVisible(false);
            timeLabel.setVisible(false);
            clockActor.setVisible(false);
        } else {
            // Level 0 uses region "chest-1", level 1 uses "chest-2", and so on.
            chestImage.setDrawable(new TextureRegionDrawable(assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                    .findRegion("chest-" + (chest.getLevel() + 1))));

            background.setVisible(true);
            chestImage.setVisible(true);
            timeLabel.setVisible(true);

            // Every non-ready state gets the small font in the base colour; only READY uses white
            // text on red.
            if (chest.getState() != Chest.State.READY) {
                timeLabel.getStyle().font = Common.getSmallFont();
                timeLabel.getStyle().fontColor = Common.getBaseColor();
                timeLabel.setStyle(timeLabel.getStyle());

                background.clearActions();
                chestImage.clearActions();
            }

            switch (chest.getState()) {
                case READY:
                    background.clearActions();
                    chestImage.clearActions();
                    background.setDrawable(openDrawable);
                    timeLabel.getStyle().background = redBackground;
                    timeLabel.setText(bundle.get("makeOpen"));
                    timeLabel.getStyle().font = Common.getSmallFont();
                    timeLabel.getStyle().fontColor = Color.WHITE;
                    timeLabel.setStyle(timeLabel.getStyle());
                    clockActor.setVisible(false);

                    // The origin is set to the centre so any scaling in the heart animation
                    // happens around the middle.
                    background.setOrigin(background.getWidth() / 2, background.getHeight() / 2);
                    background.addAction(Common.getHeartAnimation());
                    chestImage.setOrigin(chestImage.getWidth() / 2, chestImage.getHeight() / 2);
                    chestImage.addAction(Common.getHeartAnimation());
                    break;
                case PROCESS:
                    background.setDrawable(processDrawable);
                    timeLabel.getStyle().background = grayBackground;
                    clockActor.setVisible(true);
                    break;
                case CLOSED:
                    background.setDrawable(closedDrawable);
                    clockActor.setVisible(false);

                    background.setOrigin(background.getWidth() / 2, background.getHeight() / 2);
                    background.addAction(Common.getHeartAnimation());
                    chestImage.setOrigin(chestImage.getWidth() / 2, chestImage.getHeight() / 2);
                    chestImage.addAction(Common.getHeartAnimation());
                    break;
            }

            // A closed chest's final look depends on canStartOpenChest(): when it is true, the
            // active lock with a yellow label; otherwise, the inactive lock with a gray label.
            if (chest.getState() == Chest.State.CLOSED
                && GameManager.getInstance().canStartOpenChest()) {
                background.setDrawable(closedDrawable);
                timeLabel.getStyle().background = yellowBackground;
            } else if (chest.getState() == Chest.State.CLOSED) {
                background.setDrawable(blockDrawable);
                timeLabel.getStyle().background = grayBackground;
            }
        }

    }

    /**
     * Returns null when the slot is empty.
     */
    public Chest getChest() {
        return chest;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Runs every frame, and updateLabel itself limits how often the text changes.
        updateLabel();

    }

    /**
     * Shows the time left for non-ready chests, converting getOpenTime() from seconds to
     * milliseconds. The text is rewritten only after the value has dropped past a threshold since
     * the last write. For PROCESS the threshold is more than 30 s and the format is HH:mm, so 5400
     * s shows "01:30". Otherwise it is at least 60 s, shown as whole hours plus the "hour" string.
     * Because lastTimeForOpen only falls, a time larger than the last one shown leaves the text
     * unchanged.
     */
    public void updateLabel() {
        if (chest != null && chest.getState() != Chest.State.READY) {
            long timeForOpen = (long) (chest.getOpenTime() * 1000);
            long diffTime = lastTimeForOpen - timeForOpen;
            tempDate.setTime(timeForOpen);
            if (chest.getState() == Chest.State.PROCESS
                    && diffTime > 1000 * 30) {
                timeLabel.setText(format.format(tempDate));
                lastTimeForOpen = timeForOpen;
            } else if (diffTime >= 1000 * 60) {
                Calendar calendar = GregorianCalendar.getInstance();
                // Using the formatter's UTC zone makes HOUR_OF_DAY the whole hours of the
                // duration, so 10,800,000 ms gives 3.
                calendar.setTimeZone(format.getTimeZone());
                calendar.setTime(tempDate);
                timeLabel.setText(calendar.get(Calendar.HOUR_OF_DAY) + " " + bundle.get("hour"));
                lastTimeForOpen = timeForOpen;
            }
        }
    }

    public int getId() {
        return id;
    }
}
