/*
 * Builds a full-screen rating popup: a dimmed backdrop (`pall`) and a content group (`baseGroup`)
 * holding a white panel, a character, a title, a row of five tappable stars and hidden close and
 * feedback buttons. Tapping a star lights every star up to it in a staggered bounce. It then
 * either opens the platform store page and removes the popup, or reveals the feedback and close
 * buttons. Either way it marks the game as rated and posts a thank-you notification. `closeActor`
 * fades both layers and removes the actor only after the hide time, so the fade can finish first.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.CoreManager;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Notification;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.util.ArrayList;
import java.util.List;

public class RateActor extends Group {
    private static final String TAG = RateActor.class.getSimpleName();

    /**
     * Holds the five star images in left-to-right order; the tap handler relies on list position
     * matching star position.
     */
    List<Image> stars = new ArrayList<>();

    /**
     * Both drawables come from the current atlas pack and are swapped onto the stars by the tap
     * handler.
     */
    Drawable inactiveDrawable;
    Drawable activeDrawable;

    /**
     * Backdrop that dims the screen; `closeActor` fades it separately from `baseGroup`.
     */
    private final Image pall;
    /**
     * Container for all popup content, so `closeActor` can hide it in one call.
     */
    private final Group baseGroup;

    public RateActor(final AssetManager assetManager) {
        final I18NBundle bundle = assetManager.get("i18n/bundle", I18NBundle.class);

        setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight());

        pall = new Image(Common.getTexture(Common.createColor(10, 31, 42)));
        // Alpha is set through an action, so 0.8 takes effect when the stage next acts.
        pall.addAction(Actions.alpha(0.8f));
        pall.setSize(getWidth(), getHeight());
        addActor(pall);

        baseGroup = new Group();
        addActor(baseGroup);

        Image background = new Image(Common.getTexture(Color.WHITE));
        background.setSize(getWidth(), 258);
        baseGroup.addActor(background);

        final IdiotActor idiotActor = new IdiotActor(8);
        idiotActor.setShift(idiotActor.getWidth() / 2, 0);
        idiotActor.setPosition((getWidth() - idiotActor.getWidth()) / 2, 240);
        baseGroup.addActor(idiotActor);

        FontsGroup fontsGroup = new FontsGroup();
        fontsGroup.setUseBatchColor(true);
        // Sized to the whole world, so a tap on any empty part of it reaches the listener added at
        // the end of the constructor and closes the popup.
        fontsGroup.setSize(getWidth(), getHeight());
        baseGroup.addActor(fontsGroup);

        Label popUpLabel = new Label(bundle.get("rateTitle"), new Label.LabelStyle(Common.getNormalFont(),
                Common.getBaseColor()));
        popUpLabel.setAlignment(Align.center);
        // Centred horizontally and placed 30 units below the top of the 258-unit white panel,
        // using the unscaled label size.
        popUpLabel.setPosition((getWidth() - Common.unscale(popUpLabel.getWidth())) / 2,
                background.getHeight() - Common.unscale(popUpLabel.getHeight()) - 30);
        fontsGroup.addActor(popUpLabel);

        // 250 by 50 fits exactly five 50-unit stars side by side. The block is added after
        // `fontsGroup`, so stage hit testing finds the stars before the full-size `fontsGroup`.
        Group rateBlock = new Group();
        rateBlock.setSize(250, 50);
        rateBlock.setPosition(35, 65);
        baseGroup.addActor(rateBlock);

        final Label later = new Label(bundle.get("later"), new Label.LabelStyle(Common.getNormalFont(),
                Common.createColor(225, 229, 237)));
        later.setPosition((getWidth() - Common.unscale(later.getWidth())) / 2, 20);
        fontsGroup.addActor(later);

        TextureRegion bgTexture = assetManager.get(Common.getCurrentPack(),
                TextureAtlas.class).findRegion("button-gray-38h-bg");

        // NinePatch takes left, right, top and bottom insets in that order; here they are 16, 16,
        // 6 and 18, converted through `Common.realScaleToInt`.
        NinePatch patch = new NinePatch(bgTexture,
                Common.realScaleToInt(16.0f),
                Common.realScaleToInt(16.0f),
                Common.realScaleToInt(6.0f),
                Common.realScaleToInt(18.0f));

        Label.LabelStyle labelStyle = new Label.LabelStyle(Common.getLargeFont(), null);
        labelStyle.background = new NinePatchDrawable(patch);

        final Label close = new Label("\u00D7", labelStyle);
        // Starts hidden and is shown only when a low rating is chosen.
        close.setVisible(false);
        close.setAlignment(Align.center);
        close.setSize(Common.scale(80), Common.scale(60));
        close.setY(-10);
        fontsGroup.addActor(close);
        close.addListener(new ButtonInputListener(close) {
            @Override
            public void action() {
                closeActor();
            }
        });

        bgTexture = assetManager.get(Common.getCurrentPack(),
                TextureAtlas.class).findRegion("button-yellow-38h-bg");

        patch = new NinePatch(bgTexture,
                Common.realScaleToInt(16.0f),
                Common.realScaleToInt(16.0f),
                Common.realScaleToInt(6.0f),
                Common.realScaleToInt(18.0f));

        labelStyle = new Label.LabelStyle(Common.getNormalFont(), null);
        labelStyle.background = new NinePatchDrawable(patch);

        final Label sendEmail = new Label(bundle.get("writeFeedback"), labelStyle);
        // Hidden until a rating of three stars or fewer is tapped.
        sendEmail.setVisible(false);
        sendEmail.setAlignment(Align.center);
        sendEmail.setSize(Common.scale(180), Common.scale(60));
        sendEmail.setPosition((getWidth() - Common.unscale(sendEmail.getWidth())) / 2, -10);
        fontsGroup.addActor(sendEmail);
        sendEmail.addListener(new ButtonInputListener(sendEmail) {
            @Override
            public void action() {
                String mail = GameConfig.getInstance().getMail();
                String title = bundle.get("feedbackMailSubject");
                // The subject comes from the bundle and the body is empty.
                CoreManager.instance().getPlatformConnector().sendEmail(mail, title, "");
            }
        });

        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);

        inactiveDrawable = new TextureRegionDrawable(atlas.findRegion("rating-star-inactive"));
        activeDrawable = new TextureRegionDrawable(atlas.findRegion("rating-star-active"));

        for (int i = 0; i < 5; i++) {
            final Image explosion = new Image(inactiveDrawable);
            stars.add(explosion);
            explosion.setSize(50, 50);
            explosion.setOrigin(explosion.getWidth() / 2, explosion.getHeight() / 2);
            // Stars are laid out at x = 0, 50, 100, 150 and 200 inside `rateBlock`.
            explosion.setX(i * explosion.getWidth());
            rateBlock.addActor(explosion);

            // Captures the loop counter so each listener knows its own star position (0 to 4).
            final int index = i;

            explosion.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    for (int i = 0; i < stars.size(); i++) {
                        final Image star = stars.get(i);
                        // Clearing actions first makes a second tap restart the animation instead
                        // of stacking on an unfinished one.
                        star.clearActions();

                        if (i <= index) {
                            // Stars up to the tapped one collapse to zero at once, then pop back
                            // in turn.
                            star.addAction(Actions.scaleTo(0, 0));

                            // Star i waits 0.2·i seconds, switches to the active image, then
                            // bounces to full size over 0.2 s. For a tap on index 3, stars 0 to 3
                            // start at 0, 0.2, 0.4 and 0.6 s.
                            star.addAction(Actions.sequence(
                                    Actions.delay(0.2f * i),
                                    Actions.run(() -> star.setDrawable(activeDrawable)),
                                    Actions.sequence(
                                            Actions.scaleTo(1, 1, 0.2f, Interpolation.bounce)
                                    )));
                        } else {
                            // Stars past the tapped one go back to inactive at full size with no
                            // delay.
                            star.setDrawable(inactiveDrawable);

                            star.addAction(Actions.scaleTo(1, 1));
                        }
                    }

                    later.setVisible(false);

                    // High ratings open the store page, low ones offer feedback instead
                    if (index > 2) {
                        // The delay 0.2·index matches the moment the last lit star starts its
                        // bounce: 0.6 s for index 3 and 0.8 s for index 4. The popup is then
                        // removed 0.2 s after the URI is opened.
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                // iOS gets the configured iOS app address; every other platform
                                // type gets the Android one.
                                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                                    Gdx.net.openURI(GameConfig.getInstance().getIosApp());
                                } else {
                                    Gdx.net.openURI(GameConfig.getInstance().getAndroidApp());
                                }

                                Timer.schedule(new Timer.Task() {
                                    @Override
                                    public void run() {
                                        remove();
                                    }
                                }, 0.2f);
                            }
                        }, 0.2f * index);
                    } else {
                        close.setVisible(true);
                        sendEmail.setVisible(true);
                    }

                    // Runs for both high and low ratings, so any star tap counts as having rated.
                    GameManager.getInstance().getGameModel().setAlreadyRated(true);

                    MainScreenEvents.instance().getNotifications().onNext(new Notification(
                            Notification.Type.INFORMATION, bundle.get("rateThanks")));
                }
            });
        }

        fontsGroup.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                closeActor();
            }
        });
    }

    /**
     * Hides the content and fades the backdrop over the same `Common.getHideTime()`. It removes
     * the actor only after that delay, so removal never cuts the fade short.
     */
    private void closeActor() {
        Common.hideActor(baseGroup);

        pall.addAction(Actions.fadeOut(Common.getHideTime()));

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                remove();
            }
        }, Common.getHideTime());
    }
}
