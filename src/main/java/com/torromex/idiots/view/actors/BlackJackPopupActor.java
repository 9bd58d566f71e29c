/*
 * Runs a Scene2D blackjack popup that slides a background and a pre-play dialog up from below the
 * screen over a dimming black image, and later slides them back off and removes them. A static
 * PublishSubject shared by every instance carries BlackJackPrePlay events, and each constructed
 * instance subscribes and reacts: START clears the pall and pre-play dialog and arms the lever,
 * CLOSE hides everything, END_ROTATE activates the selected prize and brings in a finish dialog,
 * and DRUGS either re-emits START or opens the donate blackout. Each hide builder returns null
 * when its actor is not attached, so callers check before adding the result.
 */
package com.torromex.idiots.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.torromex.idiots.IdiotsGame;
import com.torromex.idiots.common.Common;
import com.torromex.idiots.controller.GameManager;
import com.torromex.idiots.model.GameConfig;
import com.torromex.idiots.model.pricses.ChestPrise;
import com.torromex.idiots.view.events.BlackJackPrePlay;
import com.torromex.idiots.view.events.Blackout;
import com.torromex.idiots.view.screens.MainScreen;

import rx.subjects.PublishSubject;

public class BlackJackPopupActor extends Group {

    @SuppressWarnings("unused")
    private static final String TAG = BlackJackPopupActor.class.getSimpleName();

    private static final float PALL_DURATION = 0.3f;
    private static final float PALL_ALPHA = 0.4f;
    private static final float FINISH_DIALOG_DURATION = 0.5f;

    /**
     * Dimming layer reused across show, START, END_ROTATE and hide; it is added and removed rather
     * than recreated.
     */
    private Image pall = new Image(Common.getTexture(Color.BLACK));

    /**
     * Shared by all instances, so an event reaches every popup whose constructor has run; the
     * DRUGS branch also emits on it.
     */
    private static final PublishSubject<BlackJackPrePlay> dialogEvents = PublishSubject.create();

    public static PublishSubject<BlackJackPrePlay> getDialogEvents() {
        return dialogEvents;
    }

    /**
     * Stays null until the first END_ROTATE, and a new dialog replaces it on each END_ROTATE,
     * which is why hideFinishDialog checks for null.
     */
    private BlackJackFinishDialog finishDialog;
    private BlackJackPopupBackgroundActor popupBackground;
    private BlackJackPrePlayDialog prePlayDialog;

    /**
     * Moves the background to 10 units below the bottom edge over 0.2s and then removes it; yields
     * null when the background is not attached.
     */
    private Action hideBackground() {
        SequenceAction hideBackground;
        if (popupBackground.getParent() == null) {
            hideBackground = null;
        } else {
            float targetY = -popupBackground.getHeight() - 10f;
            hideBackground = Actions.sequence(Actions.moveTo(popupBackground.getX(), targetY, 0.2f), Actions.removeActor());
            hideBackground.setActor(popupBackground);
        }
        return hideBackground;
    }

    private Action hidePrePlayDialog() {
        SequenceAction hideDialog;
        if (prePlayDialog.getParent() == null) {
            hideDialog = null;
        } else {
            float targetY = -prePlayDialog.getHeight() - 10f;
            // Scales the 0.2s by the distance still to travel, e.g. height 100 gives targetY -110,
            // so from y 0 the duration is 0.2s and from y -55 it is 0.1s.
            float duration = (targetY - prePlayDialog.getY()) / targetY * 0.2f;
            AlphaAction fadeInBackground = Actions.fadeIn(0.2f);
            fadeInBackground.setActor(popupBackground);
            hideDialog = Actions.sequence(Actions.moveTo(prePlayDialog.getX(), -prePlayDialog.getHeight() - 10f, duration),
                    fadeInBackground,
                    Actions.removeActor());
            hideDialog.setActor(prePlayDialog);
        }
        return hideDialog;

    }

    /**
     * Unlike the other hide builders, this one also guards against finishDialog never having been
     * created.
     */
    private Action hideFinishDialog() {
        SequenceAction hideFinish;
        if (finishDialog == null || finishDialog.getParent() == null) {
            hideFinish = null;
        } else {
            hideFinish = Actions.sequence();
            MoveToAction fadeDialog = Actions.moveTo(finishDialog.getX(), -finishDialog.getHeight() - 10f, 0.2f);
            fadeDialog.setInterpolation(Interpolation.linear);
            fadeDialog.setActor(finishDialog);
            hideFinish.addAction(fadeDialog);
            hideFinish.setActor(finishDialog);
            hideFinish.addAction(Actions.removeActor());
        }
        return hideFinish;
    }

    private Action hidePall() {
        SequenceAction action;
        if (pall.getParent() == null) {
            action = null;
        } else {
            action = Actions.sequence(Actions.alpha(0f, 0.2f), Actions.removeActor());
            action.setActor(pall);
        }
        return action;
    }

    public BlackJackPopupActor(AssetManager manager) {
        // With y at 0 this covers the world from the bottom up to 64 units short of the top.
        pall.setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight() - 64f);
        // Starts transparent; show fades it to PALL_ALPHA.
        pall.setColor(255f, 255f, 255f, 0f);

        // Tapping the dimmed area closes the whole popup through hide.
        pall.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                hide();
            }
        });

        popupBackground = new BlackJackPopupBackgroundActor(manager);
        // Both pieces start 10 units below the bottom edge, so show only has to move them to y 0.
        popupBackground.setY(-popupBackground.getHeight() - 10f);
        prePlayDialog = new BlackJackPrePlayDialog(manager);
        prePlayDialog.setY(-prePlayDialog.getHeight() - 10f);
        // The group takes its size from the background.
        setSize(popupBackground.getWidth(), popupBackground.getHeight());
        dialogEvents.subscribe((state) -> {
            switch (state) {
                case START:
                    // Pall and pre-play dialog are hidden one after the other, skipping any part
                    // that is not attached.
                    SequenceAction removeDialog = Actions.sequence();
                    Action removePall = hidePall();
                    if (removePall != null) {
                        removePall.setActor(pall);
                        removeDialog.addAction(removePall);
                    }
                    Action hidePrePlayAction = hidePrePlayDialog();
                    if (hidePrePlayAction != null) {
                        removeDialog.addAction(hidePrePlayAction);
                    }
                    this.addAction(removeDialog);
                    // The background itself stays up, and its lucky label is shown.
                    GameManager.getInstance().getGameModel().setBlackJackLeverState(true);
                    popupBackground.showLuckyLabel();
                    break;
                case CLOSE:
                    hide();
                    break;
                case END_ROTATE:
                    GameManager.getInstance().getGameModel().resetBlackJack();
                    ParallelAction showResults = Actions.parallel();
                    this.addActor(pall);
                    // The pall is re-added as a fully opaque 1x1 image, so it no longer covers the
                    // screen.
                    pall.setSize(1, 1);
                    pall.setColor(255f, 255f, 255f, 1f);
                    // The prize is read from the background and activated before the finish dialog
                    // that displays it is built.
                    ChestPrise prise =  popupBackground.getSelectedItem();
                    GameManager.getInstance().activatePrise(prise);
                    finishDialog = new BlackJackFinishDialog(manager, prise);
                    finishDialog.setY(-finishDialog.getHeight() - 10f);
                    addActor(finishDialog);
                    // Waits 0.2s, rises to y 0 over FINISH_DIALOG_DURATION, then starts the
                    // dialog's own animations.
                    SequenceAction showDialog = Actions.sequence(Actions.delay(0.2f), Actions.moveTo(finishDialog.getX(), 0f, FINISH_DIALOG_DURATION), Actions.run(() -> {
                        finishDialog.startAnimationOnActors();
                    }));
                    showDialog.setActor(finishDialog);
                    showResults.addAction(showDialog);

                    showResults.addAction(hideBackground());
                    // The whole group starts after 0.6s, so the dialog begins rising at 0.8s and
                    // starts its animations at 1.3s after the event.
                    this.addAction(Actions.sequence(Actions.delay(FINISH_DIALOG_DURATION + 0.1f), showResults));
                    finishDialog.setColor(255f, 255f, 255f, 1f);
                    break;
                case DRUGS:
                    // If activation for drugs succeeds, START is emitted on the same subject;
                    // otherwise the donate blackout opens with the configured drugs prize as its
                    // value.
                    if (GameManager.getInstance().activateBlackJackForDrugs()) {
                            getDialogEvents().onNext(BlackJackPrePlay.START);
                    } else {
                        MainScreen.getBlackouts().onNext(Blackout.OPEN_DONATE.setValue(GameConfig.getInstance().getBlackJackDrugsPrize()));
                    }
                    break;
            }
        });
    }

    /**
     * Children draw in the order added, so the dialog sits above the pall, which sits above the
     * background.
     */
    public void show() {
        this.addActor(popupBackground);
        this.addActor(pall);

        // Restores full size because END_ROTATE shrinks the pall to 1x1.
        pall.setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight() - 64f);
        pall.addAction(Actions.alpha(PALL_ALPHA, PALL_DURATION));
        this.addActor(prePlayDialog);
        popupBackground.addAction(Actions.moveTo(0f, 0f, 0.3f));
        // The 0.1s delay plus the 0.2s move ends together with the background's 0.3s move.
        prePlayDialog.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(0f, 0f, 0.2f)));
    }

    /**
     * Runs the hide actions of whichever parts are attached in parallel, then emits Blackout.NONE;
     * if nothing is attached, the parallel is empty and NONE follows at once.
     */
    public void hide() {
        ParallelAction hidePopupAction = Actions.parallel();

        Action nextAction = hidePrePlayDialog();
        if (nextAction != null) {
            hidePopupAction.addAction(nextAction);
        }

        nextAction = hideFinishDialog();
        if (nextAction != null) {
            hidePopupAction.addAction(nextAction);
        }

        if (hidePall() != null) {
            hidePopupAction.addAction(hidePall());
        }

        nextAction = hideBackground();
        if (nextAction != null) {
            hidePopupAction.addAction(nextAction);
        }
        this.addAction(Actions.sequence(hidePopupAction, Actions.run(() -> {
            MainScreen.getBlackouts().onNext(Blackout.NONE);
        })));
    }
}
