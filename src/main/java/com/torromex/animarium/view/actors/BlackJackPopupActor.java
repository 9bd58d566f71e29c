/*
 * A libGDX scene2d group that runs a blackjack popup. It holds a dimming overlay, a background
 * actor and a pre-play dialog; show() slides them up from below the screen, and hide() moves them
 * out together and then publishes Blackout.NONE. A static PublishSubject carries BlackJackPrePlay
 * events. Each constructor drops the previous instance's subscription and subscribes, so only the
 * newest popup reacts. START clears the overlay and dialog. END_ROTATE activates the selected
 * prize, shows a finish dialog and hides the background. DRUGS either re-emits START or opens the
 * donate blackout, and CLOSE calls hide().
 */
package com.torromex.animarium.view.actors;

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
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.pricses.ChestPrise;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.BlackJackPrePlay;
import com.torromex.animarium.view.events.Blackout;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class BlackJackPopupActor extends Group {

    private static final String TAG = BlackJackPopupActor.class.getSimpleName();

    /**
     * Parked below the bottom edge until show() moves it to y=0; hideBackground() detaches it, but
     * this same instance is added again on the next show().
     */
    private BlackJackPopupBackgroundActor popupBackground;
    /**
     * Static, so the dialogs reach the popup without a reference to it. Only the newest popup
     * listens: its constructor ends the subscription of the one before.
     */
    private static final PublishSubject<BlackJackPrePlay> dialogEvents = PublishSubject.create();
    private static Subscription dialogEventsSubscribtions;
    /**
     * Dimming overlay made from a black texture; tapping it hides the whole popup.
     */
    private Image pall = new Image(Common.getTexture(Color.BLACK));
    private BlackJackPrePlayDialog prePlayDialog;
    private BlackJackFinishDialog finishDialog;

    private static final float PALL_ALPHA = 0.4f;
    private static final float PALL_DURATION = 0.3f;
    /**
     * Used both as the finish dialog's slide time and, plus 0.1s, as the delay before the
     * END_ROTATE results start.
     */
    private static final float FINISH_DIALOG_DURATION = 0.5f;

    public static PublishSubject<BlackJackPrePlay> getDialogEvents() {
        return dialogEvents;
    }

    public BlackJackPopupActor(AssetManager assetManager) {

        pall.setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight() - 64);
        // Alpha 0 keeps the overlay invisible until show() fades it to PALL_ALPHA.
        pall.setColor(255, 255, 255, 0);
        pall.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                hide();
            }
        });

        popupBackground = new BlackJackPopupBackgroundActor(assetManager);
        // Its height plus 10 below y=0 puts it fully out of view; show() slides it up to 0.
        popupBackground.setY(-popupBackground.getHeight() - 10);

        prePlayDialog = new BlackJackPrePlayDialog(assetManager);
        prePlayDialog.setY(-prePlayDialog.getHeight() - 10);

        setSize(popupBackground.getWidth(), popupBackground.getHeight());

        // Unsubscribe the previous popup so an event on the shared subject does not also drive a
        // stale instance.
        if (dialogEventsSubscribtions != null) {
            dialogEventsSubscribtions.unsubscribe();
        }
        dialogEventsSubscribtions = dialogEvents.subscribe(new Action1<BlackJackPrePlay>() {
            @Override
            public void call(final BlackJackPrePlay state) {
                switch (state) {
                    case START:
                        // A sequence, so the overlay fades and is removed before the pre-play
                        // dialog slides away; a helper returning null means that actor is not
                        // attached and its step is skipped.
                        SequenceAction removeDialog = Actions.sequence();

                        Action removePall = hidePall();
                        if (removePall != null) {
                            removeDialog.addAction(removePall);
                        }

                        Action hidePrePlayAction = hidePrePlayDialog();
                        if (hidePrePlayAction != null) {
                            removeDialog.addAction(hidePrePlayAction);
                        }

                        addAction(removeDialog);
                        GameManager.getInstance().getGameModel().setBlackJackLeverState(true);
                        popupBackground.showLuckyLabel();
                        break;
                    case END_ROTATE:
                        GameManager.getInstance().getGameModel().resetBlackJack();

                        ParallelAction showResults = Actions.parallel();

                        //добавляем паль
                        addActor(pall);
                        // Re-added at 1×1, so it no longer covers the screen, but it stays
                        // attached so a later hide() finds it through hidePall().
                        pall.setSize(1, 1);
                        pall.setColor(255, 255, 255, 1f);

                        //Активируем приз
                        ChestPrise prise = popupBackground.getSelectedItem();
                        GameManager.getInstance().activatePrise(prise);

                        //Создаём диалог выигрыша
                        finishDialog = new BlackJackFinishDialog(assetManager, prise);
                        finishDialog.setY(-finishDialog.getHeight() - 10);

                        addActor(finishDialog);

                        SequenceAction showDialog = Actions.sequence(
                                Actions.delay(0.2f),
                                Actions.moveTo(finishDialog.getX(), 0, FINISH_DIALOG_DURATION),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishDialog.startAnimationOnActors();
                                    }
                                })
                        );
                        // setActor points these moves at finishDialog, although the action itself
                        // is added to this group.
                        showDialog.setActor(finishDialog);

                        showResults.addAction(showDialog);

                        showResults.addAction(hideBackground());

                        // Timing example: the results start 0.6s after the event, the background
                        // leaves from 0.6s to 0.8s, and the dialog waits 0.2s more, rising from
                        // 0.8s to 1.3s.
                        addAction(Actions.sequence(Actions.delay(FINISH_DIALOG_DURATION + 0.1f), showResults));

                        finishDialog.setColor(255, 255, 255, 1f);
                        break;
                    case DRUGS:
                        // On success START is pushed through the same subject, so this subscriber
                        // then runs the START branch; otherwise the donate blackout opens with the
                        // configured drugs prize.
                        if (GameManager.getInstance().activateBlackJackForDrugs()) {
                            getDialogEvents().onNext(BlackJackPrePlay.START);
                        } else {
                            MainScreenEvents
                                    .instance()
                                    .getBlackouts()
                                    .onNext(Blackout.OPEN_DONATE.setValue(GameConfig.getInstance().getBlackJackDrugsPrize()));
                        }
                        break;
                    case CLOSE:
                        hide();
                        break;
                }
            }
        });
    }

    /**
     * Slides the background 0.2s to just below the screen, then detaches it. Unlike the other hide
     * helpers it does not return null.
     */
    private Action hideBackground() {
        final float targetY = -popupBackground.getHeight() - 10;

        SequenceAction hideBackground = Actions.sequence(
                Actions.moveTo(popupBackground.getX(), targetY, 0.2f),
                Actions.removeActor()
        );

        hideBackground.setActor(popupBackground);

        return hideBackground;
    }

    private Action hidePrePlayDialog() {
        SequenceAction hidePrePlayDialog;

        if (prePlayDialog.getParent() != null) {
            float targetY = -prePlayDialog.getHeight() - 10;
            float currentY = prePlayDialog.getY();
            // scale the duration by the distance still left to travel
            float duration = (targetY - currentY) / targetY * 0.2f;

            // The background returns to full alpha only after the dialog has moved away, because
            // this step sits after the move in the sequence.
            AlphaAction fadeInBackground = Actions.fadeIn(0.2f);
            fadeInBackground.setActor(popupBackground);

            hidePrePlayDialog = Actions.sequence(
                    Actions.moveTo(prePlayDialog.getX(), -prePlayDialog.getHeight() - 10, duration),
                    fadeInBackground,
                    Actions.removeActor()
            );

            hidePrePlayDialog.setActor(prePlayDialog);
        } else {
            hidePrePlayDialog = null;
        }

        return hidePrePlayDialog;
    }

    private Action hideFinishDialog() {
        SequenceAction hideFinishDialog;

        // finishDialog stays null until the first END_ROTATE, and the parent check skips a dialog
        // that is already detached.
        if (finishDialog != null && finishDialog.getParent() != null) {
            hideFinishDialog = Actions.sequence();
            MoveToAction fadeDialog = Actions.moveTo(finishDialog.getX(), -finishDialog.getHeight() - 10, 0.2f);
            fadeDialog.setInterpolation(Interpolation.linear);
            fadeDialog.setActor(finishDialog);
            hideFinishDialog.addAction(fadeDialog);

            // With finishDialog as the sequence's actor, removeActor() detaches the dialog, not
            // this group.
            hideFinishDialog.setActor(finishDialog);
            hideFinishDialog.addAction(Actions.removeActor());
        } else {
            hideFinishDialog = null;
        }

        return hideFinishDialog;
    }

    private Action hidePall() {
        SequenceAction hidePall;

        // Returns null when the overlay is detached; otherwise it fades to alpha 0 in 0.2s and
        // then detaches it.
        if (pall.getParent() != null) {
            hidePall = Actions.sequence(Actions.alpha(0, 0.2f), Actions.removeActor());
            hidePall.setActor(pall);
        } else {
            hidePall = null;
        }

        return hidePall;
    }

    public void show() {
        // Add order sets draw order: the background at the bottom, the overlay above it, the
        // dialog on top.
        addActor(popupBackground);

        addActor(pall);
        // Resize needed because END_ROTATE may have shrunk the overlay to 1×1.
        pall.setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight() - 64);
        pall.addAction(Actions.alpha(PALL_ALPHA, PALL_DURATION));

        addActor(prePlayDialog);

        // The background moves for 0.3s; the dialog waits 0.1s and then moves for 0.2s, so both
        // reach y=0 at 0.3s.
        popupBackground.addAction(Actions.moveTo(0, 0, 0.3f));
        prePlayDialog.addAction(Actions.sequence(
                Actions.delay(0.1f),
                Actions.moveTo(0, 0, 0.2f)
        ));
    }

    public void hide() {
        // Every part leaves in parallel; the outer sequence publishes Blackout.NONE only once the
        // longest of them ends.
        ParallelAction hidePopupAction = Actions.parallel();

        Action nextAction = hidePrePlayDialog();
        if (nextAction != null) {
            hidePopupAction.addAction(nextAction);
        }

        nextAction = hideFinishDialog();
        if (nextAction != null) {
            hidePopupAction.addAction(nextAction);
        }

        // The first hidePall() call only checks for attachment; the second builds the action that
        // is actually added.
        if (hidePall() != null) {
            hidePopupAction.addAction(hidePall());
        }

        nextAction = hideBackground();
        if (nextAction != null) {
            hidePopupAction.addAction(nextAction);
        }

        addAction(Actions.sequence(hidePopupAction, Actions.run(new Runnable() {
            @Override
            public void run() {
                MainScreenEvents
                        .instance()
                        .getBlackouts()
                        .onNext(Blackout.NONE);
            }
        })));
    }
}
