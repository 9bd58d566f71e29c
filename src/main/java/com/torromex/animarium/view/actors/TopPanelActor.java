/*
 * Builds the strip across the top of the screen that shows drug, brain and energy counts, a
 * tutorial ticker, a tutorial-complete banner and sliding notifications. The constructor lays out
 * the icons and labels, then subscribes to goods, notification and tutorial event streams so that
 * counts, visibility and messages follow game state. A goods change rewrites one count label; a
 * drug change also moves the brain group by the change in text width. Notifications wait in a FIFO
 * queue and makeNotification slides them in one at a time, calling itself again when each
 * finishes. Taps on the panel are routed by x position to a donate blackout, a travel blackout or
 * the help hint.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Timer;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.tutorial.Tutorial;
import com.torromex.animarium.view.events.Notification;
import com.torromex.animarium.view.screens.MainScreen;
import com.torromex.animarium.view.widgets.NormalFontLabel;

import java.util.LinkedList;
import java.util.Queue;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.torromex.animarium.common.Common.getBaseColor;
import static com.torromex.animarium.common.Common.getCurrentPack;
import static com.torromex.animarium.common.Common.getLargeFont;
import static com.torromex.animarium.common.Common.getNormalFont;
import static com.torromex.animarium.view.controllers.MainScreenEvents.instance;
import static com.torromex.animarium.view.events.Blackout.OPEN_DONATE;
import static com.torromex.animarium.view.events.Blackout.TRAVEL;

/**
 * Info panel on the top of the screen.
 */
public class TopPanelActor extends Group {
    private static final String TAG = TopPanelActor.class.getSimpleName();

    /**
     * Panel height in world units; the constructor sizes the group with it, and the ticker and
     * tutorial banner are placed against it.
     */
    public static final float HEIGHT = 64;

    /**
     * Pending notifications in arrival order; makeNotification takes from the head only when
     * nothing is sliding.
     */
    private final Queue<Notification> notifications = new LinkedList<>();
    private final Ticker ticker;
    private final TutorialComplete tutorialComplete;
    private final I18NBundle bundle;

    final NotificationActor notification;
    private final HelpActor helpActor;

    private AssetManager assetManager;

    private Tutorial lastTutorial;

    /**
     * True from the moment a notification starts sliding in until its return slide ends or a tap
     * dismisses it; it keeps a second one from starting.
     */
    private boolean notificationShowing;
    /**
     * Tap listener of the current message, kept so it can be removed before a new one is attached,
     * leaving at most one on the notification actor.
     */
    private ActorGestureListener notificationTap;

    /**
     * Gate both the visibility of the drug and brain groups and whether taps on them fire; true
     * only until the constructor's first updateTutorialState call.
     */
    private boolean showDrugs = true;
    private boolean showBrain = true;
    /**
     * Reuses the flying brain images made by sendBrains; newObject reads the assetManager field,
     * which the constructor assigns before any obtain can happen.
     */
    private Pool<Image> brainPool = new Pool<Image>(3) {
        @Override
        protected Image newObject() {
            Image brain = new Image(assetManager.get(getCurrentPack(), TextureAtlas.class).findRegion("cur-brains"));
            brain.setSize(24, 24);
            return brain;
        }
    };

    /**
     * Constructor.
     * @param assetManager assets.
     * @param fontStage stage to render fonts.
     */
    public TopPanelActor(AssetManager assetManager, Stage fontStage) {
        this.assetManager = assetManager;

        bundle = assetManager.get("i18n/bundle", I18NBundle.class);

        setSize(IdiotsGame.getWorldWidth(), HEIGHT);

        final TextureAtlas atlas = assetManager.get(getCurrentPack(), TextureAtlas.class);
        final BitmapFont normalBitmapFont = getNormalFont();
        final BitmapFont largeBitmapFont = getLargeFont();

        final Label.LabelStyle labelStyle;
        labelStyle = new Label.LabelStyle(largeBitmapFont, getBaseColor());

        notification = new NotificationActor(assetManager);
        addActor(notification);

        helpActor = new HelpActor(assetManager);
        helpActor.setPosition(0, 0);
        helpActor.setVisible(false);
        addActor(helpActor);

        // background
        TextureRegion backgroundRegion = atlas.findRegion("stats-bg");
        // Only the one-pixel left and right edges stay fixed; the middle stretches across the
        // world width, and there is no fixed top or bottom border.
        NinePatch ninePatch = new NinePatch(backgroundRegion, 1, 1, 0, 0);
        Image background = new Image(new NinePatchDrawable(ninePatch));
        background.setSize(getWidth(), getHeight());
        // Shifted 20 units down, so the background runs below the panel's own bottom edge.
        background.setPosition(0, -20);
        addActor(background);

        // energy icon
        Image energyIcon = new Image(atlas.findRegion("cur-energy"));
        energyIcon.setSize(24f, 24f);
        energyIcon.setPosition(IdiotsGame.getWorldWidth() - 35, 14);
        addActor(energyIcon);

        // energy info icon
        Image infoIcon = new Image(atlas.findRegion("cur-info-energy"));
        infoIcon.setSize(16f, 16f);
        // Sits 17 units right of the energy icon's left edge, with its center on the icon's bottom
        // edge; the drug and brain badges use the same offsets.
        infoIcon.setPosition(energyIcon.getX() + 17, energyIcon.getY() - infoIcon.getHeight() / 2f);

        addActor(infoIcon);

        // energy count
        energyCount = new NormalFontLabel(null, labelStyle, fontStage);
        energyCount.setAlignment(Align.right);
        energyCount.setPosition(energyIcon.getX() - 4, 25);
        addActor(energyCount);

        // drug icon
        drugIcon = new Image(atlas.findRegion("cur-drugs"));
        drugIcon.setSize(24f, 24f);
        drugIcon.setPosition(6, 14);
        addActor(drugIcon);

        // get drug icon
        getDrugIcon = new Image(atlas.findRegion("cur-get-drugs"));
        getDrugIcon.setSize(16f, 16f);
        getDrugIcon.setPosition(drugIcon.getX() + 17, drugIcon.getY() - getDrugIcon.getHeight() / 2);
        addActor(getDrugIcon);

        // drug count
        labelStyle.font = normalBitmapFont;
        drugCount = new NormalFontLabel(null, labelStyle, fontStage);
        drugCount.setPosition(drugIcon.getX() + drugIcon.getWidth() + 4, drugIcon.getY() + 8);
        addActor(drugCount);

        // brain icon
        brainIcon = new Image(atlas.findRegion("cur-brains"));
        brainIcon.setSize(24f, 24f);
        // Starts at x 0; the shiftBrain call below moves the whole brain group to just after the
        // drug count.
        brainIcon.setPosition(0, 14);
        addActor(brainIcon);

        // get brain icon
        getBrainIcon = new Image(atlas.findRegion("cur-get-brains"));
        getBrainIcon.setSize(16f, 16f);
        getBrainIcon.setPosition(brainIcon.getX() + 17, brainIcon.getY() - getBrainIcon.getHeight() / 2);
        addActor(getBrainIcon);

        // brain count
        labelStyle.font = normalBitmapFont;
        brainCount = new NormalFontLabel(null, labelStyle, fontStage);
        brainCount.setPosition(brainIcon.getX() + brainIcon.getWidth() + 4, brainIcon.getY() + 8);
        addActor(brainCount);

        // Initialize views with data
        drugCount.setText(Common.coolFormatString(GameManager.getInstance().getGameModel().getDrugs()));
        drugWidth = drugCount.getPrefWidth();
        // With the drug count at x 34 (6 + 24 + 4) and its text 20 wide, the brain icon lands at
        // 34 + 20 + 10 = 64, and its badge and count move with it.
        shiftBrain(drugCount.getX() + drugWidth + 10);
        energyCount.setText(Common.coolFormatString(GameManager.getInstance().getGameModel().getEnergy()));
        brainCount.setText(Common.coolFormatString(GameManager.getInstance().getGameModel().getBrains()));

        // ticker with messages
        ticker = new Ticker();
        // Aligned to the top of the panel by the ticker's own height.
        ticker.setY(getHeight() - ticker.getHeight());
        addActor(ticker);

        tutorialComplete = new TutorialComplete(assetManager);
        // Parked just above the panel at y 64; showTutorialComplete slides it down into view and
        // back.
        tutorialComplete.setY(getHeight());
        addActor(tutorialComplete);

        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                // Tap zones by x: up to 10 units past the drug text opens donate, then up to the
                // end of the brain text opens travel, and anything further right toggles the help
                // hint. A hidden drug or brain group makes its zone do nothing instead of falling
                // through. MainScreen.blockPopUps turns off all three.
                if (!MainScreen.blockPopUps) {
                    if (x < drugCount.getX() + drugCount.getPrefWidth() + 10) {
                        if (showDrugs)
                            instance().getBlackouts().onNext(OPEN_DONATE.setValue(0));
                    } else if (x < brainCount.getX() + brainCount.getPrefWidth()) {
                        if (showBrain)
                            instance().getBlackouts().onNext(TRAVEL);
                    } else {
                        switchHint();
                    }
                }
            }
        });

        //updating the information about visible values
        GameManager.getInstance().getGoodsEvents().subscribe(goodsEvent -> {
            Label label = null;
            switch (goodsEvent.goods) {
                case ENERGY:
                    label = energyCount;
                    break;
                case DRUGS:
                    label = drugCount;
                    break;
                case BRAIN:
                    label = brainCount;
            }

            label.setText(Common.coolFormatString(goodsEvent.value));

            // Only a drug change moves the brain group, by the difference in text width: growing
            // from 20 to 30 wide shifts it 10 units right, and shrinking moves it back left.
            // drugWidth then holds the new width for the next delta.
            if (goodsEvent.goods == GameManager.Goods.DRUGS) {
                float newDrugWidth = drugCount.getPrefWidth();
                shiftBrain(newDrugWidth - drugWidth);
                drugWidth = newDrugWidth;
            }
        });

        instance().getNotifications().subscribe(notification -> {
            // An incoming notification equal to the one at the head of the queue is not queued
            // again; any other is appended, and makeNotification shows it if the slot is free.
            Notification last = notifications.peek();
            if (last == null || !notification.equals(last)) {
                notifications.add(notification);
                makeNotification();
            }
        });

        // subscribing to tutorial events
        GameManager.getInstance().getTutorialEvent().filter(event -> !event.isBigScreen()).subscribe(tutorialEvent -> {

            // Events flagged as big screen were filtered out above. The banner for the previous
            // step shows when this event advances the tutorial or that step's actions report an
            // update; tutorialShowed is called on those actions first, when present.
            if (lastTutorial != null) {
                if (tutorialEvent.isNextEvent() || (lastTutorial.getActions() != null && lastTutorial.getActions().isUpdated())) {
                    if (lastTutorial.getActions() != null)
                        lastTutorial.getActions().tutorialShowed();
                    showTutorialComplete();
                }
            }

            // The new tutorial is remembered so that the next event can judge whether it was
            // completed.
            lastTutorial = tutorialEvent.getTutorial();
            updateTutorialState();
            int tutorialStep = GameManager.getInstance().getTutorialStep().ordinal();

            // A brain flies to the counter on each advancing event once the tutorial is at or past
            // AIRCAT_ON_FLY, or earlier whenever canSacrifice holds.
            if (tutorialEvent.isNextEvent() && (tutorialStep >= Tutorial.AIRCAT_ON_FLY.ordinal() ||
                    GameManager.getInstance().canSacrifice())) {
                sendBrains();
            }
        });

        updateTutorialState();
    }

    /**
     * Flies one pooled brain image from the top center of the panel onto the brain icon over one
     * second. Horizontally it eases straight across by brainDx. Vertically it drops 3 times
     * brainDy in the first half and rises 2 times brainDy in the second, for a net change of
     * exactly brainDy. With the brain at y 64 and the icon at y 14, brainDy is 50: down 150, up
     * 100, ending at 14. After the same second a timer strips any leftover action, detaches the
     * image and returns it to the pool.
     */
    public void sendBrains() {
        Image brain = brainPool.obtain();
        brain.setPosition((IdiotsGame.getWorldWidth() - brain.getWidth()) / 2, getHeight());
        addActor(brain);

        float brainDx = brain.getX() - brainIcon.getX();
        float brainDy = brain.getY() - brainIcon.getY();
        float time = 1f;

        brain.addAction(parallel(
                Actions.moveBy(-brainDx, 0, time, Interpolation.swing),
                sequence(
                        Actions.moveBy(0, -3 * brainDy, time / 2f, Interpolation.swingOut),
                        Actions.moveBy(0, 2 * brainDy, time / 2f, Interpolation.swingOut)
                )));

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                brain.clearActions();
                brain.remove();
                brainPool.free(brain);
            }
        }, time);
    }

    /**
     * Drops the tutorial-complete banner by its own height over 0.2 seconds, holds it for 0.3
     * seconds, then raises it back. Because the moves are relative, overlapping runs still end
     * where they started.
     */
    private void showTutorialComplete() {
        float time = .2f;

        tutorialComplete.addAction(sequence(
                Actions.moveBy(0, -tutorialComplete.getHeight(), time),
                delay(.3f),
                Actions.moveBy(0, tutorialComplete.getHeight(), time)));
    }

    /**
     * Updates the ticker message and the visibility of drugs and brains for the current tutorial step.
     */
    public void updateTutorialState() {
        Tutorial tutorial = GameManager.getInstance().getTutorialStep();

        // A step with no key clears the ticker. Otherwise its text is formatted with the actions'
        // parameters when they exist, or read from the bundle as it is.
        if (tutorial.getKey() == null) {
            ticker.setMessage("");
        } else if (tutorial.getActions() != null && tutorial.getActions().getParameters(assetManager) != null) {
            ticker.setMessage(bundle.format(tutorial.getKey(), tutorial.getActions().getParameters(assetManager)));
        } else {
            ticker.setMessage(bundle.get(tutorial.getKey()));
        }
        int tutorialStep = tutorial.ordinal();

        // Drugs appear from GO_TO_TRACK onward in tutorial order, while brains follow
        // GameManager.shouldShowBrains. Each flag shows or hides the icon, badge and count
        // together and also gates the matching tap zone.
        showDrugs = tutorialStep >= Tutorial.GO_TO_TRACK.ordinal();
        drugCount.setVisible(showDrugs);
        drugIcon.setVisible(showDrugs);
        getDrugIcon.setVisible(showDrugs);

        showBrain = GameManager.getInstance().shouldShowBrains();
        brainCount.setVisible(showBrain);
        brainIcon.setVisible(showBrain);
        getBrainIcon.setVisible(showBrain);
    }

    private final Image drugIcon;
    private final Image getDrugIcon;
    private Label drugCount;
    /**
     * Preferred width of the drug text when last measured; the base for the next brain shift.
     */
    private float drugWidth;

    private final Image brainIcon;

    /**
     * Moves the brain icon, its badge and its count by the given delta, so callers pass a relative
     * shift, not a position.
     */
    public void shiftBrain(float brainShift) {
        brainIcon.moveBy(brainShift, 0);
        getBrainIcon.moveBy(brainShift, 0);
        brainCount.moveBy(brainShift, 0);
    }

    private final Image getBrainIcon;
    private Label brainCount;
    private Label energyCount;

    /**
     * Removes hint if visible.
     * @return was actually removed.
     */
    public boolean hideHint() {
        return helpActor.hideHint();
    }

    /**
     * Delegates to the help actor, as hideHint and switchHint do.
     */
    public void showHint() {
        helpActor.showHint();
    }

    /**
     * If hint is visible, hide it. If hint was invisible, show it.
     */
    public void switchHint() {
        helpActor.switchHint();
    }

    /**
     * Starts showing the next queued notification if there's no active one. Otherwise the queue waits.
     */
    final void makeNotification() {
        // The notification rests at y 0 when idle. Any other y, or a slide already started, means
        // one is in flight, so the new message stays queued.
        if (!notificationShowing && Float.compare(notification.getY(), 0) == 0) {

            // Takes the head of the queue; on an empty queue the flag stays down and nothing
            // moves.
            Notification message = notifications.poll();
            if (message != null) {
                notificationShowing = true;
                notification.update(message);

                float shiftTime = .3f;
                float delay = 2;

                // Slides down to minus the actor's preferred shift with a bounce over 0.3 seconds,
                // holds for 2 seconds and slides back to y 0. It then clears the flag and
                // re-enters this method to start the next queued message.
                notification.addAction(sequence(
                        moveTo(notification.getX(), -notification.preferredShift(), shiftTime, Interpolation.bounceOut),
                        delay(delay),
                        moveTo(notification.getX(), 0, shiftTime, Interpolation.exp10),
                        run(() -> {
                            notificationShowing = false;
                            makeNotification();
                        })
                ));
                // The previous message's tap listener is detached, so a tap only ever runs one
                // dismissal.
                if (notificationTap != null)
                    notification.removeListener(notificationTap);
                notificationTap = new ActorGestureListener() {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button) {
                        super.tap(event, x, y, count, button);

                        // A tap cancels the pending hold and return, slides straight back to 0 and
                        // then moves on to the queue, just as the timed path does.
                        notification.clearActions();
                        notification.addAction(sequence(
                                moveTo(notification.getX(), 0, shiftTime, Interpolation.exp10),
                                run(() -> {
                                    notificationShowing = false;
                                    makeNotification();
                                })));
                    }
                };
                notification.addListener(notificationTap);
            }
        }
    }
}
