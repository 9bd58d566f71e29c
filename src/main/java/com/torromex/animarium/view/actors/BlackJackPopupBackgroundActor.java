/*
 * Builds the slot-machine style popup background as a scene2d group: a back image, a draggable
 * lever, a reel of three prize actors and a front cover, plus a stack of blinking indicator images
 * beside the lever. A touch listener on the whole group drives play: dragging moves the lever
 * between two bounds, and releasing starts the lever animation and the reel rotation when the game
 * model reports the lever ready. When the reel's end-rotate callback fires, the chosen prize is
 * stored and an END_ROTATE event is sent to the dialog's event stream. showLuckyLabel clears that
 * prize and fades in the prompt label for the next round.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.pricses.ChestPrise;
import com.torromex.animarium.view.events.BlackJackPrePlay;
import com.torromex.animarium.view.widgets.FontsGroup;

public class BlackJackPopupBackgroundActor extends Group {

    private static final String TAG = BlackJackPopupBackgroundActor.class.getSimpleName();

    /**
     * The popup height is 44 units less than the world height, while the width is the full world
     * width.
     */
    private static final float HEIGHT = IdiotsGame.getWorldHeight() - 44;
    private static final float WIDTH = IdiotsGame.getWorldWidth();

    /**
     * One entry per indicator: the array length sets how many indicators are built, and each value
     * is the alpha that indicator fades to in the blink cycle.
     */
    private static final float[] INDICATORS_OPACITY = new float[] {
            0.3f, 0.4f, 0.6f, 0.8f, 1.0f, 0.4f
    };

    private static final float LEVER_MOVE_DURATION = 0.8f;
    private static final float LEVER_DISTANCE = 50f;
    private static final float LUCKY_LABEL_FADE_DURATION = 0.3f;
    private static final float INDICATOR_WIDTH = 6.0f;

    Image[] indicators = new Image[INDICATORS_OPACITY.length];
    Image rotateIndicator;

    Image leverImage;
    Image frontImage;
    private Image bgImage;

    private ChestPrise selectedItem;

    private FontsGroup fontsGroup = new FontsGroup();
    private Array<BlackJackItemActor> images = new Array<BlackJackItemActor>();
    Label luckyLabel;
    BlackJackItems itemsActor;

    public BlackJackPopupBackgroundActor(AssetManager assetManager) {

        // Both textures are queued and finishLoading blocks until they are loaded, so the
        // assetManager.get calls below can read them in this constructor.
        assetManager.load(Common.getCurrentImageFolder() + "bandit-back.png", Texture.class);
        assetManager.load(Common.getCurrentImageFolder() + "bandit-front.png", Texture.class);
        assetManager.finishLoading();

        final I18NBundle bundle = assetManager.get("i18n/bundle", I18NBundle.class);

        setSize(WIDTH, HEIGHT);

        Label.LabelStyle comicLabelStyle;
        comicLabelStyle = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
        luckyLabel = new Label(null, comicLabelStyle);
        luckyLabel.setText(bundle.get("pullLuck"));
        luckyLabel.setPosition(WIDTH / 2.0f, 380);
        // With zero width and centre alignment, the text is centred on x = WIDTH / 2.
        luckyLabel.setWidth(0);
        luckyLabel.setAlignment(Align.center);
        luckyLabel.setVisible(false);
        fontsGroup.addActor(luckyLabel);
        this.addActor(fontsGroup);

        // BG Image
        Texture bgTexture = assetManager.get(Common.getCurrentImageFolder() + "bandit-back.png", Texture.class);
        bgTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bgImage = new Image(bgTexture);
        bgImage.setSize(253.f, 359.f);

        rotateIndicator = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("bandit-cta-fx"));

        // This centres the back image horizontally, so its left edge is worldWidth / 2 - 126.5 for
        // the 253-wide image.
        bgImage.setPosition(
                IdiotsGame.getWorldWidth() / 2 - bgImage.getWidth() / 2,
                0
        );
        addActor(bgImage);

        // Lever

        leverImage = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("bandit-lever"));
        leverImage.setSize(38, 28);
        // The lever sits 8 units inside the right edge of the back image, so it overlaps the
        // machine's side.
        leverImage.setPosition(
                bgImage.getX() + bgImage.getWidth() - 8,
                278
        );

        // The listener is on the whole group, so a touch anywhere on the popup can pull the lever.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true claims the touch; without it scene2d would not send touchUp or
                // touchDragged to this listener.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (GameManager.getInstance().getGameModel().isBlackJackLeverReady()) {
                    ParallelAction leverMoveAction = Actions.parallel();


                    // The prompt label is only faded out if it is at least partly visible.
                    if (luckyLabel.getColor().a > 0) {
                        AlphaAction hideLucky = Actions.fadeOut(LUCKY_LABEL_FADE_DURATION);
                        hideLucky.setActor(luckyLabel);
                        leverMoveAction.addAction(hideLucky);
                    }

                    SequenceAction moveAction = Actions.sequence();
                        Image indicatorLast = indicators[indicators.length - 1];
                        Image indicatorFirst = indicators[0];
                        // With the first indicator at y 287 and 4.5 high, this gives 287 - 4.5 *
                        // 1.75 = 279.125 as the lever's rest height. The lower end of its travel
                        // is 50 below that, at 229.125.
                        float indicatorFirstPos = indicatorFirst.getY() - indicatorFirst.getHeight() * 1.75f;
                        MoveToAction moveDown =
                                Actions.moveTo(
                                        indicatorLast.getX(),
                                        (indicatorFirstPos - LEVER_DISTANCE),
                                        LEVER_MOVE_DURATION
                                );
                        moveDown.setActor(leverImage);
                        moveDown.setInterpolation(Interpolation.swing);
                        moveAction.addAction(moveDown);

                        MoveToAction moveUp =
                                Actions.moveTo(
                                        indicatorFirst.getX(),
                                        indicatorFirstPos,
                                        LEVER_MOVE_DURATION
                                );
                        moveUp.setActor(leverImage);
                        moveAction.addAction(moveUp);

                    // rotateAction is added to the same parallel action as the lever movement, so
                    // the reel starts rotating when the release happens, not after the lever
                    // returns.
                    SequenceAction rotateAction = Actions.sequence(
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    itemsActor.rotate();
                                }
                            })
                    );

                    leverMoveAction.addAction(moveAction);
                    leverMoveAction.addAction(rotateAction);
                    // Alpha 0 hides the rotate indicator when it is added.
                    rotateIndicator.setColor(255, 255, 255, 0);
                    rotateIndicator.setPosition(
                            frontImage.getX() + 40,
                            270
                    );
                    addActor(rotateIndicator);
                    addAction(leverMoveAction);

                    GameManager.getInstance().getGameModel().setBlackJackLeverState(false);
                }
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // Bounds are rebuilt from the first indicator on each drag, using the same formula
                // as touchUp.
                Image indicatorFirst = indicators[0];
                float boundFirst = indicatorFirst.getY() - indicatorFirst.getHeight() * 1.75f;
                float boundLast =
                        boundFirst -
                                LEVER_DISTANCE;

                // Inside the bounds the lever eases to the finger's y over 0.1 s. At or above the
                // upper bound it snaps to 279.125, and at or below the lower bound it snaps to
                // 229.125. For example, y = 300 fails the first test and passes y > boundLast, so
                // the lever snaps to the top.
                if (y > boundLast && y < boundFirst) {
                    leverImage.addAction(Actions.moveTo(leverImage.getX(), y, 0.1f));
                } else if (y > boundLast) {
                    leverImage.setY(boundFirst);
                } else if (y < boundFirst) {
                    leverImage.setY(boundLast);
                }
            }
        });

        addActor(leverImage);

        // front image
        Texture frontTexture = assetManager.get(Common.getCurrentImageFolder() + "bandit-front.png", Texture.class);
        frontTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        frontImage = new Image(frontTexture);

        // The front image is centred on the back image, and it is added after itemsActor so it
        // draws over the reel.
        frontImage.setSize(256, 140);
        frontImage.setPosition(
                bgImage.getX() + bgImage.getWidth() / 2 - frontImage.getWidth() / 2,
                191
        );

        BlackJackPriseBoostsActor boostItem = new BlackJackPriseBoostsActor(assetManager);
        BlackJackPriseIdiotsActor idiotsItem = new BlackJackPriseIdiotsActor(assetManager);
        BlackJackPriseDrugsActor drugsActor = new BlackJackPriseDrugsActor(assetManager);
        // Reel order here is boosts, drugs, then idiots.
        images.add(boostItem);
        images.add(drugsActor);
        images.add(idiotsItem);

        itemsActor = new BlackJackItems(images);
        // The reel is 132 by 100, centred in the group, and sits 30 above the front image's bottom
        // edge (y 221).
        itemsActor.setSize(2 * 66, 100);
        itemsActor.setPosition(
                (getWidth() - itemsActor.getWidth()) / 2,
                frontImage.getY() + 30
        );
        itemsActor.init();
        // When a rotation ends, the reel's choice is stored for getSelectedItem, and then the
        // dialog is told through its event stream.
        itemsActor.setEndRotateCallback(() -> {
            selectedItem = itemsActor.getSelectedItem();
            BlackJackPopupActor.getDialogEvents().onNext(BlackJackPrePlay.END_ROTATE);
        });
        addActor(itemsActor);
        addActor(frontImage);

        // Indicators

        TextureRegion indicatorRegion = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("bandit-cta-fx");
        // Indicators stack downward from y 287 in steps of 7.5 (287, 279.5 … 249.5), all at the
        // same x, 3 left of the lever.
        float indicatorYPosition = 287;
        float indicatorXPosition = leverImage.getX() - 3;
        float delay = 0.1f;
        float fadeTime = 0.1f;

        SequenceAction indicatorsAnimation = new SequenceAction();

        // Each indicator starts transparent and adds two steps to the cycle: a 0.1 s fade to its
        // opacity, then a 0.1 s delay.
        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new Image(indicatorRegion);
            indicators[i].setColor(255, 255, 255, 0);
            indicators[i].setPosition(
                    indicatorXPosition,
                    indicatorYPosition
            );
            indicators[i].setSize(INDICATOR_WIDTH, 0.75f * INDICATOR_WIDTH);
            indicatorYPosition -= 1.25f * INDICATOR_WIDTH;

            AlphaAction fade = new AlphaAction();
            fade.setActor(indicators[i]);
            fade.setAlpha(INDICATORS_OPACITY[i]);
            fade.setDuration(fadeTime);
            indicatorsAnimation.addAction(fade);

            indicatorsAnimation.addAction(Actions.delay(delay));

            addActor(indicators[i]);
        }

        // After the last indicator lights up, every indicator is reset to transparent. With the
        // final delay, one six-indicator cycle lasts 6 × 0.2 + 0.1 = 1.3 s, and forever repeats it
        // while the group is on stage.
        indicatorsAnimation.addAction(new RunnableAction() {
            @Override
            public void run() {
                for (Image image : indicators) {
                    image.setColor(255, 255, 255, 0);
                }
            }
        });
        indicatorsAnimation.addAction(Actions.delay(delay));

        this.addAction(Actions.forever(indicatorsAnimation));

    }

    /**
     * Clears the previous prize, so getSelectedItem returns null until the next rotation ends. The
     * label is set to alpha 0 before fading in, so it always fades up from transparent over 0.3 s.
     */
    public void showLuckyLabel() {
        selectedItem = null;
        luckyLabel.setColor(255, 255, 255, 0);
        luckyLabel.setVisible(true);
        luckyLabel.addAction(Actions.fadeIn(LUCKY_LABEL_FADE_DURATION));
    }

    /**
     * Null before the first rotation ends and after showLuckyLabel, otherwise the prize chosen by
     * the last rotation.
     */
    public ChestPrise getSelectedItem() {
        return selectedItem;
    }

}
