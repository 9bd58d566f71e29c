/*
 * Builds and drives the main game screen: a scene2d layout of the top panel, chest lift, chest
 * row, a horizontal scroll pane of collector actors and the buttons beneath it, plus modal popups.
 * On the first show() the whole layout is built once (a null bundle is the guard), and each
 * GameManager observable is wired to the view code that refreshes labels, buttons and effects.
 * Static Rx subjects act as buses that other classes can reach through the static getters; the
 * blackouts subject drives processBlackout, which opens a popup and places the dimming "pall"
 * image just beneath it, while hidePall and hidePopups undo this. The scroll pane's discrete
 * listener sets currentActor, and checkBlockStatus and refreshBuyButtons then lay out the block
 * under it. render() counts down timers that spawn falling energy and clock pickups.
 */
package com.torromex.idiots.view.screens;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torromex.blackbears.BlackbearsGamesManager;
import com.torromex.blackbears.BlackbearsGamesScreenController;
import com.torromex.idiots.IdiotsGame;
import com.torromex.idiots.common.Common;
import com.torromex.idiots.common.Pair;
import com.torromex.idiots.common.Timer;
import com.torromex.idiots.controller.GameManager;
import com.torromex.idiots.controller.ModelGenerator;
import com.torromex.idiots.controller.SqbaHelper;
import com.torromex.idiots.model.Chest;
import com.torromex.idiots.model.Collector;
import com.torromex.idiots.model.GameConfig;
import com.torromex.idiots.model.GameModel;
import com.torromex.idiots.model.events.ChestEvent;
import com.torromex.idiots.model.events.CollectorEvent;
import com.torromex.idiots.model.tutorial.Tutorial;
import com.torromex.idiots.view.ButtonInputListener;
import com.torromex.idiots.view.OriginActorValue;
import com.torromex.idiots.view.ScrollToActorListener;
import com.torromex.idiots.view.actors.AircatActor;
import com.torromex.idiots.view.actors.BigEnergyActor;
import com.torromex.idiots.view.actors.BlackJackPopupActor;
import com.torromex.idiots.view.actors.BoostExplanationActor;
import com.torromex.idiots.view.actors.ChestActor;
import com.torromex.idiots.view.actors.ChestPopupActor;
import com.torromex.idiots.view.actors.ChestPullActor;
import com.torromex.idiots.view.actors.ChestThrowingRewardActor;
import com.torromex.idiots.view.actors.CollectorActor;
import com.torromex.idiots.view.actors.DonateShopActor;
import com.torromex.idiots.view.actors.LuckyActor;
import com.torromex.idiots.view.actors.MapActor;
import com.torromex.idiots.view.actors.OfflineBonusActor;
import com.torromex.idiots.view.actors.OpeningChestActor;
import com.torromex.idiots.view.actors.RateActor;
import com.torromex.idiots.view.actors.RebuyActor;
import com.torromex.idiots.view.actors.ShopActor;
import com.torromex.idiots.view.actors.ShopCarActor;
import com.torromex.idiots.view.actors.SpineActor;
import com.torromex.idiots.view.actors.TimeEventActor;
import com.torromex.idiots.view.actors.TimeWasteActor;
import com.torromex.idiots.view.actors.TopPanelActor;
import com.torromex.idiots.view.actors.TravelActor;
import com.torromex.idiots.view.actors.TutorialScreen;
import com.torromex.idiots.view.events.Blackout;
import com.torromex.idiots.view.events.MoneyFlyEvent;
import com.torromex.idiots.view.events.Notification;
import com.torromex.idiots.view.events.TutorialEvent;
import com.torromex.idiots.view.events.ViewEvents;
import com.torromex.idiots.view.widgets.DiscreteScrollPane;
import com.torromex.idiots.view.widgets.FontsGroup;
import com.torromex.idiots.view.widgets.LockableTable;
import com.torromex.idiots.view.widgets.NormalFontLabel;
import com.torromex.idiots.view.widgets.SpeedDiscreteScrollPane;
import com.torromex.idiots.view.widgets.StarSky;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class MainScreen extends BaseScreen {
    @SuppressWarnings("unused")
    private static final String TAG = MainScreen.class.getSimpleName();

    /**
     * BehaviorSubject replays its latest value to each new subscriber, so re-subscribing (after
     * the offline bonus closes) redelivers whatever blackout was emitted last. Any class can emit
     * here through getBlackouts(); processing always happens on the render thread via
     * subscribeToBlackouts.
     */
    private static final BehaviorSubject<Blackout> blackouts = BehaviorSubject.create();
    /**
     * Consumed in show(): true hides the info block, progress, name, delimiter and aircat label
     * and shows the finger hint; false restores them and re-runs checkBlockStatus.
     */
    private static final PublishSubject<Boolean> overTouch = PublishSubject.create();
    /**
     * Each event makes createFlyEnergy spawn energy icons at its coordinates and, from the
     * PAPIGA_START tutorial step on, a progress icon that flies to the bird on the chest lift.
     */
    private static final PublishSubject<MoneyFlyEvent> moneyFlyEvents = PublishSubject.create();
    /**
     * Pushed here for a redeemed bonus code and for a tap on the bird; subscribers are outside
     * this class.
     */
    private static final PublishSubject<Notification> notifications = PublishSubject.create();
    /**
     * Emits BLOCK when the pall is tapped while blockPopUps is set, i.e. when the tap is refused
     * rather than closing the popup.
     */
    private static final PublishSubject<ViewEvents> viewEvents = PublishSubject.create();

    /**
     * Carries (id, urlScheme) pairs from the other-games listener installed in the constructor,
     * for whoever subscribes via getOpenAppEvents().
     */
    private static final PublishSubject<Pair<String, String>> openAppEvents = PublishSubject.create();

    private static final PublishSubject<I18NBundle> sendMailEvents = PublishSubject.create();

    /**
     * Set by the KICK_CHEST blackout and cleared by hidePall; while true, tapping the pall does
     * not close popups. Static, so it is shared across instances.
     */
    public static boolean blockPopUps;
    public static long lastUpdateSqbaTime;

    /**
     * Seconds the pall takes to fade to 0.8 alpha when shown and to 0 when removed.
     */
    public static final float PALL_TIME = 0.15f;

    private TopPanelActor topPanelActor;
    private OfflineBonusActor bonusActor;
    private MapActor mapActor;
    private Image backgroundSky;
    private ShopActor shopActor;
    RebuyActor rebuyActor;
    private TravelActor travelActor;
    private DonateShopActor donateActor;
    private LuckyActor luckyActor;
    private Group chestPull;
    private ChestPullActor chestPullActor;
    private Image aircat;
    /**
     * Dimming layer put under whichever popup is open. Sized in the constructor to the world width
     * and the world height minus 64, so the top 64 units stay uncovered.
     */
    private Image pall = new Image(Common.getTexture(Color.BLACK));
    private TextButton additionalBrains;
    private Image buyProgress;
    private Image buyProgressBackground;
    private Label commonButton;
    private Label commonBonus;
    private Label progressText;
    private Label currentIdiotName;
    private Label collectorCount;
    private Label level;
    private Label percentLabel;
    private BlackJackPopupActor blackJackPopup;
    private ChestPopupActor chestPopupActor;
    /**
     * Chest whose popup is currently open; tapping that same chest again clears it and closes the
     * popup, and hidePopups resets it to null.
     */
    private ChestActor activeChestActor;
    private Label tutorialMessage;
    /**
     * Element the scroll pane last settled on. Besides plain collectors it can be the shop car or
     * the aircat actor, which checkBlockStatus tells apart with instanceof; null until the first
     * selection.
     */
    CollectorActor currentActor;
    private Image delimiter;
    private Image leftIdiotsPointer;
    private Image rightIdiotsPointer;
    private ShopCarActor carActor;
    private AircatActor aircatActor;
    private Label aircatLabel;
    private Label drugsLabel;
    private LockableTable drugsButton;
    private Table energyButton;
    private Label energyLabel;
    private Group progressGroup;
    private FontsGroup bonusFontsGroup;
    private FontsGroup idiotBlock;
    private Group chestGroup;
    private Group nameGroup;
    private FontsGroup fontGroup = new FontsGroup();
    private Random random = new Random();
    private SpeedDiscreteScrollPane scrollPane;
    private Music rubbySound;
    private ChestThrowingRewardActor rewardActor;
    private Image bgImage;
    /**
     * Seconds left until the next falling energy pickup; render() counts it down and refills it
     * from ModelGenerator.
     */
    private float nextEnergyFlyEvent;
    /**
     * Seconds left until the next falling clock; the first wait also includes the configured start
     * delay added in show().
     */
    private float nextTimeFlyEvent;
    private BlackbearsGamesScreenController otherGamesActor;
    private FontsGroup closeButtonGroup;
    /**
     * Brain count last written onto additionalBrains, so the button is re-laid out only when the
     * value changes; null before the first update.
     */
    private BigInteger lastBrains;
    /**
     * Two-second timer started by showProgress; when render() sees it fire, the progress bar is
     * swapped back for the name label.
     */
    private Timer progressHideTimer = new Timer(2f);

    /**
     * Last tutorial shown as a big screen; a repeated event for the same tutorial step does not
     * open a second one.
     */
    private Tutorial lastShowedEvent;

    private List<CollectorActor> collectorActors = new ArrayList<>();
    private Group fingerGroup;
    private InputMultiplexer multiplexer;
    /**
     * Smallest width the bar fill may take: the fill nine-patch's left plus right border widths,
     * so a tiny percentage still draws both caps.
     */
    private float minWidth;
    /**
     * -1 means the button positions have not been captured yet; the discrete listener records
     * energyX, originEnergyX and drugsX on the first selection, after forcing the group layout.
     */
    private float energyX = -1;
    /**
     * Energy button x before any widening; setEnergyPrice derives energyX from it whenever the
     * button grows.
     */
    private float originEnergyX;
    private float drugsX = -1;
    /**
     * Formats boost factors with at most two decimals and no trailing zeros, e.g. 1.25 gives
     * "1.25" and 3.0 gives "3".
     */
    private NumberFormat format = new DecimalFormat("##.##");

    private AssetManager assetManager;

    /**
     * Localised strings; null until the first show(), where it also serves as the "layout not
     * built yet" flag.
     */
    private I18NBundle bundle;
    /**
     * Current subscription to blackouts; replaced on each subscribeToBlackouts call and cancelled
     * by unsubscribeFromBlackouts.
     */
    private Subscriber<Blackout> blackoutSubscriber;

    /**
     * Reusable small energy icons for createFlyEnergy. newObject runs only on obtain(), by which
     * time the constructor has set assetManager; the 10 is the pool's initial capacity.
     */
    private Pool<Image> energyFlyPool = new Pool<Image>(10) {
        @Override
        protected Image newObject() {
            Image energy = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("cur-energy"));
            energy.setSize(24, 24);
            return energy;
        }
    };

    /**
     * Same as the energy pool but with the "action" icon variant, used for icons flying to the
     * bird.
     */
    private Pool<Image> progressFlyPool = new Pool<Image>(10) {
        @Override
        protected Image newObject() {
            Image energy = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("cur-energy-action"));
            energy.setSize(24, 24);
            return energy;
        }
    };

    /**
     * Reusable "+1" labels on a yellow background, shown by buyIdiotsFlyEvent after each collector
     * purchase.
     */
    private Pool<Label> oneUpPool = new Pool<Label>(10) {
        @Override
        protected Label newObject() {
            Label.LabelStyle style = new Label.LabelStyle(Common.getCustomSizeFont(22), Common.getBaseColor());
            style.background = new TextureRegionDrawable(new TextureRegion(Common.getTexture(Common.createColor(255, 230, 108))));

            Label up = new Label("+1", style);
            up.setAlignment(Align.center);
            up.setSize(Common.scale(63), Common.scale(58));
            return up;
        }
    };
    private final Music music;

    /**
     * Only the pall, the music and the other-games manager are set up here; the rest of the layout
     * waits for the first show(), when the assets are loaded.
     */
    public MainScreen(Viewport viewport, AssetManager assetManager) {
        super(viewport);
        this.assetManager = assetManager;
        pall.setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight() - 64);
        pall.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                // During the INSTALL_IMPROVE step a tap only hides the top-panel hint and fades
                // the pall out, without hidePopups, so any open popup stays. Otherwise the tap
                // closes everything unless blockPopUps refuses it.
                if (GameManager.getInstance().getTutorialStep().ordinal() == Tutorial.INSTALL_IMPROVE.ordinal()) {
                    topPanelActor.hideHint();
                    removePall();
                } else {
                    if (!blockPopUps) {
                        hidePall();
                    } else {
                        viewEvents.onNext(ViewEvents.BLOCK);
                    }
                }
            }
        });

        // Background track loops at 20% volume and starts as soon as the screen is constructed;
        // later play/stop requests come through getMusicEvents in show().
        music = Gdx.audio.newMusic(Gdx.files.internal("music/main.mp3"));

        music.setLooping(true);
        music.setVolume(0.2f);

        Common.playMusic(music);

        // URL opens go straight to Gdx.net; requests to open another game are forwarded onto
        // openAppEvents for the platform side to handle.
        BlackbearsGamesManager.initialize(GameConfig.getInstance().getOtherGamesUrl(), GameConfig.getInstance().getSiteUrl(), 1f, new BlackbearsGamesManager.BlackbearsGamesListener() {
            @Override
            public void openUrlRequest(String url) {
                Gdx.net.openURI(url);
            }

            @Override
            public void openGameRequest(String id, String urlScheme) {
                openAppEvents.onNext(new Pair<>(id, urlScheme));
            }
        });
        // AssetManager.get throws when the asset is not loaded, so the current pack atlas must
        // already be loaded when the screen is constructed.
        BlackbearsGamesManager.getInstance().setAtlas(assetManager.get(Common.getCurrentPack(), TextureAtlas.class));
    }

    /**
     * Static accessors let other classes emit and listen without holding a reference to this
     * screen.
     */
    public static BehaviorSubject<Blackout> getBlackouts() {
        return blackouts;
    }

    public static PublishSubject<MoneyFlyEvent> getMoneyFlyEvents() {
        return moneyFlyEvents;
    }

    public static PublishSubject<Notification> getNotifications() {
        return notifications;
    }

    public static PublishSubject<Boolean> getOverTouch() {
        return overTouch;
    }

    public static PublishSubject<ViewEvents> getViewEvents() {
        return viewEvents;
    }

    public static PublishSubject<Pair<String, String>> getOpenAppEvents() {
        return openAppEvents;
    }

    public static PublishSubject<I18NBundle> getSendMailEvents() {
        return sendMailEvents;
    }

    @Override
    public void show() {
        // The multiplexer is built only once, across repeated show() calls; stage is added before
        // fontStage, so stage sees each input event first.
        if (multiplexer == null) {
            multiplexer = new InputMultiplexer();
            multiplexer.addProcessor(stage);
            multiplexer.addProcessor(fontStage);
        }

        Gdx.input.setInputProcessor(multiplexer);

        // Runs on every show(); when the helper reports a non-null value, a success notification
        // that includes the value is pushed.
        SqbaHelper.getInstance().useBonusCode(value -> {
            if (value != null) {
                String message = bundle.format("useBonusCodeNotification", value.toString());
                notifications.onNext(new Notification(Notification.Type.SUCCESS, message));
            }
        });

        // Everything inside this block runs only on the first show(). finishLoading blocks until
        // every queued asset is loaded, so the assetManager.get calls below cannot fail for lack
        // of loading.
        if (bundle == null) {
            assetManager.finishLoading();
            bundle = assetManager.get("i18n/bundle", I18NBundle.class);

            nextEnergyFlyEvent = ModelGenerator.getInstance().getNextFlyEvent();

            nextTimeFlyEvent = ModelGenerator.getInstance().getNextTimeEvent();
            // The first clock waits an extra configured delay on top of the normal interval.
            nextTimeFlyEvent += GameConfig.getInstance().getStartDelayFlyEventTime();

            TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);
            // Linear filtering on every atlas page makes scaled sprites smooth rather than
            // pixelated.
            for (Texture texture : atlas.getTextures()) {
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
            travelActor = new TravelActor(assetManager, fontStage);
            shopActor = new ShopActor(assetManager);
            rebuyActor = new RebuyActor(assetManager);
            topPanelActor = new TopPanelActor(assetManager, fontStage);
            // Top panel is pinned to the top edge; the sky, map, aircat and lift below are all
            // positioned relative to its y.
            topPanelActor.setPosition(0, IdiotsGame.getWorldHeight() - topPanelActor.getHeight());

            backgroundSky = new StarSky(new TextureRegion(Common.getTexture(Common.createColor(149, 182, 204, 1))));
            // 74-unit strip under the top panel; the map below is offset by the same 74.
            backgroundSky.setSize(IdiotsGame.getWorldWidth(), 74);
            backgroundSky.setPosition(0, topPanelActor.getY() - backgroundSky.getHeight());
            stage.addActor(backgroundSky);

            mapActor = new MapActor(assetManager);
            mapActor.setPosition(0, topPanelActor.getY() - mapActor.getHeight() - 74);

            makeAircat();

            // Lift gear spins at 100 degrees per second, but only while the chest-pull actor
            // reports it is moving.
            Image topGear = new Image(atlas.findRegion("chest-lift-gears")) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    if (chestPullActor.isMove()) {
                        rotateBy(delta * 100);
                    }
                }
            };
            topGear.setSize(30, 30);
            topGear.setOrigin(topGear.getWidth() / 2, topGear.getHeight() / 2);
            topGear.setPosition(107, topPanelActor.getY() - topGear.getHeight() / 2);

            Image leftRope = new Image(atlas.findRegion("chest-lift-rope-1"));
            leftRope.setSize(75, 60);
            leftRope.setPosition((topGear.getX() - leftRope.getWidth()) + topGear.getWidth() / 2 - 5, topPanelActor.getY() - leftRope.getHeight());

            chestPullActor = new ChestPullActor(assetManager);
            chestPullActor.setSize(1, 74);
            // One unit wide and 74 tall, hanging from the gear's centre, 5 units right of it.
            chestPullActor.setPosition(topGear.getX() + topGear.getWidth() / 2 + 5, topGear.getY() - chestPullActor.getHeight() + topGear.getHeight() / 2);

            // Because super.act is skipped while the lift is idle, both the spine animation and
            // any actions on the bird freeze until the lift moves.
            SpineActor bird = new SpineActor("animations/bird/12_.atlas", "animations/bird/12_.json") {
                @Override
                public void act(float delta) {
                    if (chestPullActor.isMove()) {
                        super.act(delta);
                    }
                }
            };
            bird.playAnimation("rotation");
            bird.setPosition(10, leftRope.getY() - 30);
            bird.setSize(30, 76);
            bird.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    super.tap(event, x, y, count, button);
                    notifications.onNext(new Notification(Notification.Type.INFORMATION, bundle.get("collectEnergy")));
                }
            });

            Image liftMount = new Image(atlas.findRegion("chest-lift-mount"));
            liftMount.setSize(32, 25);
            liftMount.setPosition(bird.getX() + bird.getWidth() / 2 - 14, bird.getY() + 13);

            // Mount width minus 2 units of inset on each side: 32 - 4 = 28 units of bar.
            final float progressWidth = liftMount.getWidth() - 4;

            TextureRegion progressTexture = atlas.findRegion("progress-2h-black-bg");
            NinePatch ninePatch = new NinePatch(progressTexture, 2, 2, 0, 0);
            Image progressBackground = new Image(ninePatch);
            progressBackground.setSize(progressWidth, 2);
            progressBackground.setPosition(liftMount.getX() + 2, liftMount.getY() + 2);

            progressTexture = atlas.findRegion("progress-2h-black-fill");
            ninePatch = new NinePatch(progressTexture, 2, 2, 0, 0);
            // Progress is read each frame as a percentage and divided by 100; for example 50 gives
            // 0.5 and a width of 14 of the 28 units. The width and visibility change only when the
            // value differs from the last frame.
            Image progress = new Image(ninePatch) {
                private float oldProgress;

                @Override
                public void act(float delta) {
                    super.act(delta);
                    float progress = GameManager.getInstance().getGameModel().getProgress() / 100;
                    if (progress != oldProgress) {
                        if (progress > 0) {
                            setWidth(progressWidth * progress);
                            setVisible(true);
                        } else {
                            setVisible(false);
                        }
                        oldProgress = progress;
                    }
                }
            };
            // Initial state must be set by hand: oldProgress starts at 0, so if progress is 0 the
            // act override never runs its branch and would never hide the bar.
            if (GameManager.getInstance().getGameModel().getProgress() / 100.0f > 0) {
                progress.setVisible(true);
            } else {
                progress.setVisible(false);
            }
            progress.setSize(GameManager.getInstance().getGameModel().getProgress() / 100.0f * progressWidth, 2);
            progress.setPosition(progressBackground.getX(), progressBackground.getY());

            // Add order fixes draw order: the map draws over the chest-pull rope, and the lift
            // group draws over both.
            stage.addActor(chestPullActor);
            stage.addActor(mapActor);

            chestPull = new Group();
            chestPull.addActor(leftRope);
            chestPull.addActor(topGear);
            chestPull.addActor(liftMount);
            chestPull.addActor(progressBackground);
            chestPull.addActor(progress);
            chestPull.addActor(bird);

            stage.addActor(chestPull);

            TextureRegion bgTexture = atlas.findRegion("mine-bg");
            NinePatch patch = new NinePatch(bgTexture, Common.realScaleToInt(60), Common.realScaleToInt(60), 0, 0);
            // Scales the nine-patch so the source region's height maps to 120 units; together with
            // the scaled 60-unit corners this sets how the mine background stretches across the
            // screen.
            final float scale = 120.0f / bgTexture.getRegionHeight();
            patch.scale(scale, scale);
            bgImage = new Image(patch);
            bgImage.setTouchable(Touchable.disabled);
            bgImage.setSize(IdiotsGame.getWorldWidth(), 60);
            bgImage.setPosition(0, mapActor.getY());
            stage.addActor(bgImage);

            Label.LabelStyle style = new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor());
            // Shows progress rounded to a whole percent, e.g. 42.6 becomes "43 %"; the text is
            // rebuilt only when the float actually changes.
            percentLabel = new NormalFontLabel(null, style, fontStage) {
                private float oldProgress;

                @Override
                public void act(float delta) {
                    super.act(delta);
                    float progress = GameManager.getInstance().getGameModel().getProgress();
                    if (Float.compare(progress, oldProgress) != 0) {
                        setText(String.format(Locale.getDefault(), "%.0f %%", progress));
                        oldProgress = progress;
                    }
                }
            };
            percentLabel.setText(String.format(Locale.getDefault(), "%.0f %%", GameManager.getInstance().getGameModel().getProgress()));
            // Width is zeroed before pack() so the label takes its text's preferred size rather
            // than keeping an earlier width.
            percentLabel.setWidth(0);
            percentLabel.pack();
            percentLabel.setPosition(26, liftMount.getY() - percentLabel.getHeight());
            stage.addActor(percentLabel);

            bonusFontsGroup = new FontsGroup();
            Label.LabelStyle style1 = new Label.LabelStyle(Common.getCustomSizeFont(22), Color.WHITE);
            TextureRegion textBackground = atlas.findRegion("mark-big-blue-bg");
            NinePatch textPatch = new NinePatch(textBackground, Common.realScaleToInt(19), Common.realScaleToInt(19), Common.realScaleToInt(1), Common.realScaleToInt(3));
            float textScale = Common.scale(32) / textBackground.getRegionHeight();
            textPatch.scale(textScale, textScale);
            style1.background = new NinePatchDrawable(textPatch);

            commonBonus = new Label(null, style1);
            commonBonus.setY(244);
            float dy = 20;
            float time = 1.6f;
            // Endless bob: up 20 units over 1.6 s with an elastic ease, then back down over 1.6 s.
            commonBonus.addAction(
                    forever(
                            sequence(
                                    moveBy(0, dy, time, Interpolation.elasticOut),
                                    moveBy(0, -dy, time, Interpolation.pow5))));
            bonusFontsGroup.addActor(commonBonus);
            updateCommonBoost();
            // Boost events are mapped to null only so they can merge with rubby events; any event
            // from either stream re-runs updateCommonBoost.
            GameManager.getInstance()
                    .getBoostsEvents()
                    .map(prise -> null)
                    .mergeWith(GameManager.getInstance().getRubbyEvents())
                    .subscribe(value ->
                            updateCommonBoost());
            stage.addActor(bonusFontsGroup);

            // Must run before updateTutorialMessage below, which reads the first entry of
            // collectorActors.
            makeIdiots();

            tutorialMessage = new Label("", new Label.LabelStyle(Common.getNormalFont(), Common.createColor(225, 229, 237)));
            // Label width is converted with Common.unscale before centring, as for the other
            // labels here.
            tutorialMessage.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(tutorialMessage.getWidth())) / 2f, 280);
            fontGroup.addActor(tutorialMessage);
            updateTutorialMessage();
            // Re-checked on every collector event, since the message depends on whether the first
            // collector has something to collect.
            GameManager.getInstance().getCollectorEvents().subscribe(collectorEvent -> updateTutorialMessage());

            chestGroup = new Group();
            FontsGroup chestFontsGroup = new FontsGroup();
            for (int i = 0; i < GameConfig.getInstance().getMaxChest(); i++) {

                // Slots are 65 units apart starting at 56: slot 0 at x 56, slot 1 at 121, slot 2
                // at 186.
                float x = i * 65 + 56;
                float y = mapActor.getY() + mapActor.getHeight() + 30 - 74;
                ChestActor chest = new ChestActor(i, assetManager, x, y);

                chest.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // A READY chest is activated and the touch is not consumed (returns
                        // false). Any other chest toggles its popup through CHESTS or NONE and
                        // consumes the touch. An empty slot does nothing and returns false.
                        boolean z = false;
                        Chest clickedChest = chest.getChest();
                        if (clickedChest != null) {
                            if (clickedChest.getState() == Chest.State.READY) {
                                GameManager.getInstance().activateChest(clickedChest);
                            } else {
                                if (chest == activeChestActor) {
                                    activeChestActor = null;
                                    blackouts.onNext(Blackout.NONE);
                                } else {
                                    activeChestActor = chest;
                                    blackouts.onNext(Blackout.CHESTS);
                                }
                                z = true;
                            }
                        }
                        return z;
                    }
                });
                chestGroup.addActor(chest);
            }

            // Both popups are created once and re-attached each time a CHESTS, KICK_CHEST or
            // BLACKJACK_OPEN blackout shows them.
            blackJackPopup = new BlackJackPopupActor(assetManager);
            chestPopupActor = new ChestPopupActor(assetManager);

            // Order matters here as well: the chest row and its fonts draw over fontGroup, and the
            // top panel sits above them all.
            stage.addActor(fontGroup);
            stage.addActor(chestGroup);
            stage.addActor(chestFontsGroup);
            stage.addActor(topPanelActor);

            // Subscribed only after every field processBlackout touches exists; as a
            // BehaviorSubject, blackouts immediately replays any value emitted before this point.
            subscribeToBlackouts();

            Sound energySound = Gdx.audio.newSound(Gdx.files.internal("music/energy.mp3"));

            getMoneyFlyEvents().subscribe(event -> {
                int tutorialStep = GameManager.getInstance().getTutorialStep().ordinal();

                Common.playSound(energySound);
                createFlyEnergy(event);

                // Progress icons fly to the bird only from the PAPIGA_START step on; earlier steps
                // get the energy burst alone.
                if (tutorialStep >= Tutorial.PAPIGA_START.ordinal()) {
                    final Image progressIcon = progressFlyPool.obtain();

                    progressIcon.setPosition(event.coordinates.x, event.coordinates.y);
                    stage.addActor(progressIcon);
                    float moveTime = 0.6f;
                    float fadeTime = 0.6f;
                    // Becomes fully visible at once (a pooled icon may have been left faded out),
                    // flies 0.6 s to about the bird's centre, then fades for 0.6 s.
                    progressIcon.addAction(
                            sequence(
                                    fadeIn(0),
                                    moveTo(
                                            bird.getX() + (bird.getWidth() - progressIcon.getWidth()) / 2 - 10,
                                            bird.getY() + bird.getHeight() / 2 - 10,
                                            moveTime),
                                    fadeOut(fadeTime)
                            ));

                    // Returns the icon to the pool once its 1.2 s animation is done; clearActions
                    // first, so a reused icon does not carry old actions.
                    com.badlogic.gdx.utils.Timer.schedule(new com.badlogic.gdx.utils.Timer.Task() {
                        @Override
                        public void run() {
                            progressIcon.clearActions();
                            progressIcon.remove();
                            progressFlyPool.free(progressIcon);
                        }
                    }, moveTime + fadeTime);
                }
            });

            // Events without a chest are handled separately below (rate prompt); these handlers
            // all read chest state.
            Observable<ChestEvent> chestEvents = GameManager.getInstance().getChestEvents().filter(chestEvent -> chestEvent.chest != null);

            // A chest becoming READY closes any open popup and the pall.
            chestEvents.filter(chestEvent -> chestEvent.chest.getState() == Chest.State.READY).subscribe(chestEvent -> hidePall());

            Sound getChestSound = Gdx.audio.newSound(Gdx.files.internal("music/get_chest.mp3"));
            chestEvents.filter(chestEvent -> chestEvent.chest.getState() == Chest.State.CLOSED).subscribe(chestEvent ->
                    Common.playSound(getChestSound));

            Sound openChestSound = Gdx.audio.newSound(Gdx.files.internal("music/open_chest.mp3"));
            chestEvents.filter(chestEvent -> chestEvent.chest.getState() == Chest.State.OPENED).subscribe(chestEvent -> {
                // Moves the pall to the top panel's z index before the opening animation, which is
                // then added above everything.
                pall.setZIndex(topPanelActor.getZIndex());
                Common.playSound(openChestSound);
                OpeningChestActor openingChestActor = new OpeningChestActor(assetManager);
                stage.addActor(openingChestActor);
                openingChestActor.openChest(chestEvent.chest);
            });

            // An id of -1 with a chest that is not yet opened makes the lift popup show via
            // KICK_CHEST.
            GameManager.getInstance().getChestEvents().
                    filter(chestEvent ->
                            chestEvent.id == -1 &&
                                    chestEvent.chest != null &&
                                    chestEvent.chest.getState() != Chest.State.OPENED).subscribe(
                    chestEvent ->
                            blackouts.onNext(Blackout.KICK_CHEST));

            GameManager.getInstance().
                    getChestEvents().
                    filter(chestEvent ->
                            chestEvent.chest != null &&
                                    chestEvent.chest.getState() == Chest.State.CLOSED).subscribe(
                    chestEvent -> {
                        final GameModel gameModel = GameManager.getInstance().getGameModel();
                        // Offers the chest-notification tutorial only when the model has no
                        // notification permission yet and says the request should be shown.
                        if (!gameModel.isResolutionForNotification() && gameModel.shouldWeShowNotificationRequest()) {
                            final TutorialScreen screen = new TutorialScreen(new TutorialEvent(Tutorial.NOTIFICATION_ABOUT_CHEST, false), assetManager, true);
                            stage.addActor(screen);
                        }
                    });

            // Price labels and the progress bar are refreshed after any collector purchase and
            // after any change to goods.
            GameManager.getInstance()
                    .getCollectorEvents()
                    .filter(collectorEvent -> collectorEvent.event == Collector.Event.BUY)
                    .map(collectorEvent -> (Void)null)
                    .mergeWith(GameManager.getInstance().getGoodsEvents().map(goodsEvent -> (Void)null))
                    .subscribe(ignore ->
                            refreshBuyButtons());

            // Only energy changes affect whether the energy price is drawn white or gray.
            GameManager.getInstance()
                    .getGoodsEvents()
                    .filter(goodsEvent ->
                            goodsEvent.goods == GameManager.Goods.ENERGY)
                    .subscribe(ignore ->
                            checkButtonsColors());

            GameManager.getInstance()
                    .getCollectorEvents()
                    .filter(collectorEvent ->
                            collectorEvent.event == Collector.Event.BUY)
                    .subscribe(collectorEvent ->
                            buyIdiotsFlyEvent());

            // A chestless chest event counts toward the rate prompt while the game is unrated and
            // chests are still needed; when openChestForRate returns true, the rate event is sent,
            // and the getRateEvent subscription below turns it into a RateActor.
            GameManager.getInstance().getChestEvents().filter(chestEvent -> chestEvent.chest == null).subscribe(chestEvent -> {
                if (!GameManager.getInstance().getGameModel().isAlreadyRated() && GameManager.getInstance().getGameModel().getNeedOpenChestsForRate() > 0) {
                    if (GameManager.getInstance().getGameModel().openChestForRate()) {
                        GameManager.getInstance().sendRateEvent();
                    }
                }
            });

            rubbySound = Gdx.audio.newMusic(Gdx.files.internal("music/rubby.mp3"));

            GameManager.getInstance().getRubbyEvents()
                    .filter(value -> value)
                    .subscribe(ignore ->
                            Common.playMusic(rubbySound));

            // Toggles the block under the scroll pane against the finger hint; on false,
            // checkBlockStatus restores the layout for the current element.
            getOverTouch().subscribe(overTouch -> {
                idiotBlock.setVisible(!overTouch);
                progressGroup.setVisible(!overTouch);
                nameGroup.setVisible(!overTouch);
                delimiter.setVisible(!overTouch);
                aircatLabel.setVisible(!overTouch);
                fingerGroup.setVisible(overTouch);
                if (!overTouch) {
                    checkBlockStatus();
                }
            });

            // Stopping halts both the main track and the rubby track; starting resumes only the
            // main track.
            GameManager.getInstance().getMusicEvents().subscribe(play -> {
                if (play) {
                    Common.playMusic(music);
                } else {
                    Common.stopMusic(music);
                    Common.stopMusic(rubbySound);
                }
            });

            // Boost explanations are shown only for the collector currently centred in the scroll
            // pane, matched by id.
            GameManager.getInstance()
                    .getCollectorEvents()
                    .filter(collectorEvent ->
                            collectorEvent.event == Collector.Event.BOOST &&
                                    currentActor != null &&
                                    currentActor.getCollector() != null &&
                                    currentActor.getCollector().getId() == collectorEvent.collector.getId())
                    .subscribe(collectorEvent ->
                            showBoostActor());

            GameManager.getInstance().getTutorialEvent().subscribe(tutorialEvent -> {
                updateTutorialView(tutorialEvent);
                // Each tutorial event updates the view, but a big tutorial screen opens only once
                // for each new step, placed just above the top panel. startDraw is set on every
                // event.
                if (tutorialEvent.isBigScreen() && lastShowedEvent != tutorialEvent.getTutorial()) {
                    lastShowedEvent = tutorialEvent.getTutorial();
                    int z = topPanelActor.getZIndex() + 1;
                    TutorialScreen tutorialScreen = new TutorialScreen(tutorialEvent, assetManager);
                    stage.addActor(tutorialScreen);
                    tutorialScreen.setZIndex(z);
                }
                startDraw = true;
            });

            GameManager.getInstance().getRateEvent().subscribe(aVoid -> {
                RateActor actor = new RateActor(assetManager);
                Common.showActor(actor);
                stage.addActor(actor);
                actor.setZIndex(topPanelActor.getZIndex());
            });
            // Puts the scroll pane directly under the chest row in draw order.
            scrollPane.setZIndex(chestGroup.getZIndex() - 1);
        }
    }

    @SuppressWarnings("all")
    private void processBlackout(Blackout blackout) {
        final Actor targetActor;
        // A pall still animating (for instance mid fade-out from removePall) is stopped and
        // detached, so the new blackout starts from a known state.
        if (pall.hasActions()) {
            pall.clearActions();
            pall.remove();
        }
        // Cases that return handle their own display and get no pall; cases that break fall
        // through to the shared code that dims the screen just beneath targetActor.
        switch (blackout) {
            case NONE:
                hidePall();
                return;
            case WAIT:
                // Does nothing; OFFLINE_BONUS emits it so that the value replayed on
                // re-subscription is harmless.
                return;
            case WHITE:
                // Only swaps the pall's drawable; the pall is not added here, and the shared code
                // below resets it to black.
                pall.setDrawable(new TextureRegionDrawable(new TextureRegion(Common.getTexture(Color.WHITE))));
                return;
            case CHESTS:
                if (chestPopupActor == null) {
                    return;
                }
                // The popup joins chestGroup and fades in over 0.1 s; the pall goes under the
                // whole chest group, so chests stay undimmed.
                chestGroup.addActor(chestPopupActor);
                chestPopupActor.addAction(
                        sequence(
                                fadeOut(0),
                                fadeIn(0.1f)));
                chestPopupActor.updateByChest(activeChestActor);
                targetActor = chestGroup;
                break;
            case FULL:
                targetActor = topPanelActor;
                break;
            case KICK_CHEST:
                // Original z indices are saved in the user objects only if none is stored yet, so
                // a repeated KICK_CHEST does not overwrite them; hidePopups restores them and
                // clears the objects.
                if (chestPull.getUserObject() == null) {
                    chestPull.setUserObject(chestPull.getZIndex());
                }
                // Lifts the chest lift above the other content, just below the top panel, with the
                // rope actor below the lift group.
                chestPull.setZIndex(topPanelActor.getZIndex() - 1);
                if (chestPullActor.getUserObject() == null) {
                    chestPullActor.setUserObject(chestPullActor.getZIndex());
                }
                chestPullActor.setZIndex(chestPull.getZIndex() - 1);
                chestPullActor.setTopPadding(40);

                stage.addActor(chestPopupActor);
                chestPopupActor.setZIndex(topPanelActor.getZIndex());
                chestPopupActor.addAction(
                        sequence(
                                fadeOut(0),
                                fadeIn(0.1f)));
                chestPopupActor.updateWithNextChest(GameManager.getInstance().getGameModel().getNextChest(), chestPullActor);
                targetActor = chestPullActor;
                // While set, taps on the pall are refused until hidePall runs.
                blockPopUps = true;
                break;
            case BLACKJACK_OPEN:
                stage.addActor(blackJackPopup);
                blackJackPopup.setZIndex(topPanelActor.getZIndex());
                blackJackPopup.show();
                targetActor = blackJackPopup;
                break;
            case TRAVEL:
                travelActor.show();
                Common.showActor(travelActor);
                stage.addActor(travelActor);
                travelActor.setZIndex(topPanelActor.getZIndex());
                targetActor = travelActor;
                break;
            case BUY_ENERGY_FOR_DRUGS:
                // The energy-for-drugs offer is ignored before the GO_TO_TRACK tutorial step.
                if (GameManager.getInstance().getTutorialStep().ordinal() < Tutorial.GO_TO_TRACK.ordinal()) {
                    return;
                }
                Common.showActor(rebuyActor);
                stage.addActor(rebuyActor);
                rebuyActor.setZIndex(topPanelActor.getZIndex());
                targetActor = rebuyActor;
                break;
            case OPEN_SHOP:
                // hidePall runs first so any other popup closes before the shop opens.
                hidePall();
                Common.showActor(shopActor);
                stage.addActor(shopActor);
                shopActor.setZIndex(topPanelActor.getZIndex());
                targetActor = shopActor;
                // In the GO_TO_TRACK step the top-panel hint appears 0.25 s after the shop opens.
                if (GameManager.getInstance().getTutorialStep().ordinal() == Tutorial.GO_TO_TRACK.ordinal()) {
                    com.badlogic.gdx.utils.Timer.schedule(new com.badlogic.gdx.utils.Timer.Task() {
                                                              @Override
                                                              public void run() {
                                                                  topPanelActor.showHint();
                                                              }
                                                          },
                            0.25f);
                }
                break;
            case OPEN_DONATE:
                // A donate shop already open is hidden and replaced with one built for this
                // blackout's value; no pall is shown for it.
                if (donateActor != null) {
                    Common.hideActor(donateActor);
                }
                donateActor = new DonateShopActor(assetManager, blackout);
                Common.showActor(donateActor);
                stage.addActor(donateActor);
                donateActor.setZIndex(topPanelActor.getZIndex());
                return;
            case OPEN_LUCKY:
                luckyActor = new LuckyActor(assetManager);
                Common.showActor(luckyActor);
                stage.addActor(luckyActor);
                luckyActor.setZIndex(topPanelActor.getZIndex());
                targetActor = luckyActor;
                break;
            case TIME_WASTE:
                // The waste screen is built from the blackout's value as a long and fades in over
                // 0.3 s on its own, with no pall.
                TimeWasteActor wasteActor = new TimeWasteActor(assetManager, blackout.getValue().longValue());
                stage.addActor(wasteActor);
                wasteActor.addAction(fadeOut(0));
                wasteActor.addAction(fadeIn(0.3f));
                wasteActor.startRotation();
                return;
            case OFFLINE_BONUS:
                // Blackouts are ignored while the bonus screen is up. WAIT is emitted after
                // unsubscribing, so it is the latest value replayed when the close callback
                // re-subscribes, instead of OFFLINE_BONUS opening again.
                unsubscribeFromBlackouts();
                blackouts.onNext(Blackout.WAIT);
                bonusActor = new OfflineBonusActor(assetManager, blackout.getValue());
                bonusActor.setCloseCallback(value -> subscribeToBlackouts());
                stage.addActor(bonusActor);
                Common.showActor(bonusActor);
                return;
            case HIDE_PALL:
                // Fades out only the pall; popups stay open and blockPopUps is untouched.
                removePall();
                return;
            case CHEST_THROWING:
                // A zero reward opens nothing.
                if (blackout.getValue().compareTo(BigInteger.ZERO) == 0) {
                    return;
                }
                hidePall();
                rewardActor = new ChestThrowingRewardActor(assetManager, blackout.getValue());
                stage.addActor(rewardActor);
                targetActor = rewardActor;
                break;
            case OTHER_GAMES:
                // A previous other-games actor is handed back to the manager before a fresh one is
                // generated.
                if (otherGamesActor != null) {
                    BlackbearsGamesManager.getInstance().returnActor(otherGamesActor);
                }
                otherGamesActor = BlackbearsGamesManager.getInstance().generateActor();
                otherGamesActor.setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight());
                stage.addActor(otherGamesActor);
                Common.showActor(otherGamesActor);

                targetActor = topPanelActor;

                closeButtonGroup = new FontsGroup();
                closeButtonGroup.setSize(IdiotsGame.getWorldWidth(), 50);
                stage.addActor(closeButtonGroup);


                TextureRegion texture = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("button-gray-38h-bg");
                NinePatch closePatch = new NinePatch(texture, Common.realScaleToInt(16), Common.realScaleToInt(16), Common.realScaleToInt(6), Common.realScaleToInt(18));
                Label.LabelStyle closeStyle = new Label.LabelStyle(Common.getLargeFont(), Color.WHITE);
                closeStyle.background = new NinePatchDrawable(closePatch);

                Label closeButtonActor = new Label("×", closeStyle);
                closeButtonActor.setAlignment(Align.center);
                closeButtonActor.setSize(Common.scale(80), Common.scale(60));
                // Close button is centred horizontally and dropped 10 units below its group's
                // bottom edge.
                closeButtonActor.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(closeButtonActor.getWidth())) / 2, -10);
                closeButtonGroup.addActor(closeButtonActor);

                closeButtonActor.addListener(new ButtonInputListener(closeButtonActor) {
                    @Override
                    public void action() {
                        // Both actors animate out first; only after the hide time does the
                        // callback emit NONE and release the actor and the group, with null checks
                        // because hidePopups may already have released them.
                        Common.hideActor(otherGamesActor);
                        Common.hideActor(closeButtonGroup);
                        com.badlogic.gdx.utils.Timer.schedule(new com.badlogic.gdx.utils.Timer.Task() {
                            @Override
                            public void run() {
                                blackouts.onNext(Blackout.NONE);
                                if (otherGamesActor != null) {
                                    BlackbearsGamesManager.getInstance().returnActor(otherGamesActor);
                                    otherGamesActor = null;
                                }
                                if (closeButtonGroup != null) {
                                    closeButtonGroup.remove();
                                    closeButtonGroup = null;
                                }
                            }
                        }, Common.getHideTime());
                    }
                });
                break;
            default:
                // Reached only for a Blackout constant with no case here.
                throw new RuntimeException("We should cover all possibly blackouts.");
        }
        // The pall's z index is taken from targetActor, which only means something once the target
        // is on a stage.
        assert targetActor.getStage() != null;
        pall.clearActions();
        // Always back to black, undoing any earlier WHITE.
        pall.setDrawable(new TextureRegionDrawable(new TextureRegion(Common.getTexture(Color.BLACK))));
        // Re-adding makes the pall a direct stage child; setting its z index to the target's
        // inserts it just beneath the target, then it fades to 0.8 alpha.
        pall.remove();
        stage.addActor(pall);
        pall.setZIndex(targetActor.getZIndex());
        pall.addAction(alpha(0.8f, PALL_TIME));
    }

    /**
     * Icon count grows with the value: under 1000 gives 2, under 1500 gives 3, under 2000 gives 5,
     * anything else 8. For example 1200 gives 3 icons.
     */
    public void createFlyEnergy(MoneyFlyEvent event) {
        int count = 8;
        if (event.value.compareTo(BigInteger.valueOf(1000)) < 0) {
            count = 2;
        } else if (event.value.compareTo(BigInteger.valueOf(1500)) < 0) {
            count = 3;
        } else if (event.value.compareTo(BigInteger.valueOf(2000)) < 0) {
            count = 5;
        }
        for (int i = 0; i < count; i++) {
            final Image energy = energyFlyPool.obtain();
            // Scatter point within about 60 units of the event: nextInt(120) gives 0..119, so
            // offsets run from -60 to +59.
            float x = event.coordinates.x - 60 + random.nextInt(120);
            float y = event.coordinates.y - 60 + random.nextInt(120);

            energy.setPosition(event.coordinates.x, event.coordinates.y);
            stage.addActor(energy);
            // Starts hidden, so staggered icons do not sit visible at the origin during their
            // delay.
            energy.setVisible(false);

            // Icons start 0.1 s apart; each drops 12 units over 0.4 to 0.8 s, then takes 0.4 to
            // 0.6 s to reach the top-right corner.
            float delayTime = i * 0.1f;
            float firstMoveTime = 0.2f;
            float moveDownTime = 0.4f + random.nextFloat() * 0.4f;
            float moveTime = 0.4f + random.nextFloat() * 0.2f;

            energy.addAction(sequence(
                    delay(delayTime),
                    visible(true),
                    moveTo(x, y, firstMoveTime),
                    moveBy(0, -12, moveDownTime, Interpolation.pow2In),
                    moveTo(IdiotsGame.getWorldWidth() - 35, IdiotsGame.getWorldHeight() - 30, moveTime, Interpolation.pow2In)
            ));

            // Frees each icon after exactly the sum of its own delay and move times, e.g. icon 2
            // with drop 0.5 and fly 0.5 is freed after 0.2 + 0.2 + 0.5 + 0.5 = 1.4 s.
            com.badlogic.gdx.utils.Timer.schedule(new com.badlogic.gdx.utils.Timer.Task() {
                @Override
                public void run() {
                    energy.clearActions();
                    energy.remove();
                    energyFlyPool.free(energy);
                }
            }, delayTime + firstMoveTime + moveDownTime + moveTime);
        }
    }

    /**
     * Fades the pall out and detaches it at the end; popups and blockPopUps are left as they are.
     */
    public void removePall() {
        pall.addAction(sequence(alpha(0, PALL_TIME), removeActor()));
    }

    public void updateTutorialMessage() {
        int tutorialStep = GameManager.getInstance().getTutorialStep().ordinal();
        // The message is shown only during the COLLECT_ENERGY step; every other step hides it.
        if (tutorialStep != Tutorial.COLLECT_ENERGY.ordinal()) {
            tutorialMessage.setVisible(false);
            return;
        }
        tutorialMessage.setVisible(true);
        Collector collector = collectorActors.get(0).getCollector();
        // The first collector decides the hint: something to collect gives "collectEnergy",
        // otherwise "waitForTraining".
        if (collector.isFull() || collector.hasValue()) {
            tutorialMessage.setText(bundle.get("collectEnergy"));
        } else {
            tutorialMessage.setText(bundle.get("waitForTraining"));
        }

        tutorialMessage.pack();
        // Re-centres after the text changes, then lets fontGroup recompute its children's
        // positions.
        Common.setXForFontsActor(tutorialMessage, (IdiotsGame.getWorldWidth() - Common.unscale(tutorialMessage.getWidth())) / 2);
        fontGroup.recalculateChildrenPositions();
    }

    public void showBoostActor() {
        // The explanation is placed just beneath the scroll pane in draw order, using the
        // delimiter's y for layout.
        BoostExplanationActor explanationActor = new BoostExplanationActor(assetManager, currentActor.getCollector(), delimiter.getY());
        stage.addActor(explanationActor);
        explanationActor.setZIndex(scrollPane.getZIndex() - 1);
    }

    public void updateCommonBoost() {
        // Combined boost factor with 0 as the base argument; a positive factor shows as e.g.
        // "×1.5", anything else hides the label.
        float boost = GameManager.getInstance().computeBoosts(0f);
        if (boost > 0) {
            commonBonus.setVisible(true);
            commonBonus.setText("×" + format.format(boost));
            commonBonus.pack();
            // The centred x goes into the label's OriginActorValue user object; the
            // recalculateChildrenPositions call that follows applies it.
            OriginActorValue value = (OriginActorValue) commonBonus.getUserObject();
            float x = (IdiotsGame.getWorldWidth() - Common.unscale(commonBonus.getWidth())) / 2;
            commonBonus.setUserObject(value.x(x));
            bonusFontsGroup.recalculateChildrenPositions();
        } else {
            commonBonus.setVisible(false);
        }
    }

    private void checkButtonsColors() {
        BigInteger neededPrice = null;
        // With no collector in focus (car, aircat or nothing), the energy label colour is left
        // unchanged.
        if (currentActor != null && currentActor.getCollector() != null) {
            neededPrice = currentActor.getCollector().getItemPrice();
        }
        if (neededPrice != null) {
            // White when the player's energy covers the current collector's item price, gray
            // otherwise.
            if (GameManager.getInstance().getGameModel().getEnergy().compareTo(neededPrice) >= 0) {
                energyLabel.setColor(Color.WHITE);
            } else {
                energyLabel.setColor(Common.getGrayColor());
            }
        }
    }

    private void hidePopups() {
        float alpha = 0.2f;
        // Closes every popup this screen may have opened and clears the references, so the next
        // blackout starts afresh.
        activeChestActor = null;
        topPanelActor.hideHint();
        if (chestPopupActor.getParent() != null) {
            // The chest popup fades out over 0.2 s before it is detached.
            chestPopupActor.addAction(
                    sequence(
                            alpha(0, alpha),
                            removeActor()));
        }
        // Restores z indices saved by KICK_CHEST; an empty user object means they were never
        // changed.
        if (chestPull.getUserObject() != null) {
            chestPull.setZIndex((Integer) chestPull.getUserObject());
            chestPull.setUserObject(null);
        }
        if (chestPullActor.getUserObject() != null) {
            chestPullActor.setZIndex((Integer) chestPullActor.getUserObject());
            chestPullActor.setUserObject(null);
            chestPullActor.setTopPadding(0);
        }
        if (blackJackPopup.getParent() != null) {
            blackJackPopup.remove();
        }
        // Closing the travel screen is followed by updateIdiots, so the collectors shown are
        // recomputed.
        if (travelActor.getParent() != null) {
            Common.hideActor(travelActor);
            updateIdiots();
        }

        Common.hideActor(rebuyActor);

        Common.hideActor(shopActor);

        if (luckyActor != null) {
            Common.hideActor(luckyActor);
            luckyActor = null;
        }
        if (donateActor != null) {
            Common.hideActor(donateActor);
            donateActor = null;
        }
        if (bonusActor != null) {
            Common.hideActor(bonusActor);
            bonusActor = null;
        }
        if (rewardActor != null) {
            rewardActor.remove();
            rewardActor = null;
        }
        if (otherGamesActor != null) {
            BlackbearsGamesManager.getInstance().returnActor(otherGamesActor);
            otherGamesActor = null;
        }
        if (closeButtonGroup != null) {
            closeButtonGroup.remove();
            closeButtonGroup = null;
        }
    }

    /**
     * The one full reset: unblocks taps, fades the pall and closes every popup.
     */
    private void hidePall() {
        blockPopUps = false;
        removePall();
        hidePopups();
    }

    public void makeAircat() {
        aircat = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("aircat"));
        aircat.setSize(125, 41);
        aircat.setPosition(IdiotsGame.getWorldWidth() - aircat.getWidth() - 34, topPanelActor.getY() - aircat.getHeight() - 5);
        stage.addActor(aircat);
        // Aircat bobs 5 units down over 2 s and back up over 1.5 s, forever; the tap area below
        // adds the same 5 to stay under it.
        final float yDif = 5;
        aircat.addAction(
                forever(
                        sequence(
                                moveBy(0, -yDif, 2),
                                moveBy(0, yDif, 1.5f)
                        )));

        TextureRegion brainTexture = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("cur-get-brain-button");
        NinePatch patch = new NinePatch(brainTexture, Common.realScaleToInt(6), Common.realScaleToInt(26), Common.realScaleToInt(10), Common.realScaleToInt(10));
        final float scale = Common.scale(24) / brainTexture.getRegionHeight();
        patch.scale(scale, scale);
        NinePatchDrawable drawable = new NinePatchDrawable(patch);
        BitmapFont font = Common.getSmallFont();
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(drawable, null, null, font);
        style.fontColor = Color.WHITE;

        additionalBrains = new TextButton(null, style) {
            // Starts at 0, so the first act() updates at once, and afterwards once per second; the
            // negated test also catches NaN.
            private float timeToUpdate;

            @Override
            public void act(float delta) {
                super.act(delta);
                timeToUpdate -= delta;
                if (!(timeToUpdate > 0)) {
                    timeToUpdate = 1;
                    updateAircat();
                }
            }
        };

        additionalBrains.setPosition(aircat.getX() + 41, aircat.getY() + 22);
        fontGroup.addActor(additionalBrains);
        updateAircat();
        GameManager.getInstance().getCollectorEvents()
                .filter(collectorEvent -> collectorEvent.event == Collector.Event.BUY)
                .subscribe(collectorEvent -> updateAircat());

        // Invisible actor covering the aircat and its button to catch taps
        Actor tapableActor = new Actor();
        // Covers from 5 units below the aircat's bottom to the top of the brains button, so a tap
        // anywhere on the bobbing sprite or its button opens TRAVEL.
        tapableActor.setSize(aircat.getWidth(), additionalBrains.getY() + Common.unscale(additionalBrains.getHeight()) - aircat.getY() + yDif);
        tapableActor.setPosition(aircat.getX(), aircat.getY() - yDif);
        stage.addActor(tapableActor);
        tapableActor.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                blackouts.onNext(Blackout.TRAVEL);
            }
        });
    }

    public void updateAircat() {
        // The button is shown only when a sacrifice is possible; the text is rebuilt only when the
        // brain count changed, and the height is forced back to scale(24) after pack().
        if (GameManager.getInstance().canSacrifice()) {
            additionalBrains.setVisible(true);
            BigInteger brains = GameManager.getInstance().getUpBrains();
            if (lastBrains == null || lastBrains.compareTo(brains) != 0) {
                additionalBrains.setText("+ " + Common.coolFormatString(brains));
                additionalBrains.pack();
                additionalBrains.setHeight(Common.scale(24));
                lastBrains = brains;
            }
        } else {
            additionalBrains.setVisible(false);
        }
    }

    public void makeIdiots() {
        int screenWidth = IdiotsGame.getWorldWidth();
        float scrollY = 110f;

        carActor = new ShopCarActor(assetManager);
        carActor.setVisible(false);
        // The 80 passed here matches the element spacing set below; each horizontal scroll step
        // also turns the shop car by the scrolled pixels.
        scrollPane = new SpeedDiscreteScrollPane(80) {
            @Override
            protected void scrollX(float pixelsX) {
                super.scrollX(pixelsX);
                carActor.updateRotate(pixelsX);
            }
        };
        scrollPane.setY(scrollY);
        scrollPane.setScissorsEnable(false);
        scrollPane.setPaddingBetweenElements(80);
        // Half-screen padding on each side lets the first and last elements scroll to the centre.
        scrollPane.setPadding(screenWidth / 2);
        scrollPane.setPaneHeight(400);
        scrollPane.setOutOfBorderPredicate(isOutOfBorder -> !isOutOfBorder);
        scrollPane.setOverscroll(false, false);

        // The car is inserted right after the first collector, so the element order is collector
        // 0, car, collector 1, and so on.
        boolean shop = true;

        for (Collector collector : GameManager.getInstance().getGameModel().getCollectors()) {
            CollectorActor actor = new CollectorActor(assetManager, collector);
            // Collectors start hidden; updateIdiots decides which ones appear.
            actor.setVisible(false);
            collectorActors.add(actor);
            scrollPane.addElement(actor);
            actor.addListener(new ScrollToActorListener<>(scrollPane, actor));
            if (shop) {
                scrollPane.addElement(carActor);
                carActor.addListener(new ActorGestureListener() {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button) {
                        super.tap(event, x, y, count, button);
                        if (currentActor == carActor) {
                            blackouts.onNext(Blackout.OPEN_SHOP);
                        }
                    }
                });
                carActor.addListener(new ScrollToActorListener<>(scrollPane, carActor));
                shop = false;
            }
        }

        aircatActor = new AircatActor(assetManager);
        aircatActor.addListener(new ScrollToActorListener<>(scrollPane, aircatActor));
        aircatActor.setVisible(false);

        updateIdiots();
        // The pair's key and value say whether there is something off-screen to the left and to
        // the right; each pointer slides in to 4 units from its edge or out past it over 0.2 s.
        Action1<CollectorEvent> checkOutsideCollectors = collectorEvent -> {
            Pair<Boolean, Boolean> result = scrollPane.checkOutsideActions();
            if (result.key) {
                leftIdiotsPointer.addAction(moveTo(4, leftIdiotsPointer.getY(), 0.2f));
            } else {
                leftIdiotsPointer.addAction(moveTo(-leftIdiotsPointer.getWidth(), leftIdiotsPointer.getY(), 0.2f));
            }
            if (result.value) {
                rightIdiotsPointer.addAction(moveTo(IdiotsGame.getWorldWidth() - 4, rightIdiotsPointer.getY(), 0.2f));
            } else {
                rightIdiotsPointer.addAction(moveTo(IdiotsGame.getWorldWidth() + rightIdiotsPointer.getWidth(), rightIdiotsPointer.getY(), 0.2f));
            }
        };

        GameManager.getInstance().getCollectorEvents().filter(collectorEvent ->
                collectorEvent.event == Collector.Event.READY).subscribe(checkOutsideCollectors);
        // Runs each time the pane settles. The first time, the group's layout is forced so the
        // button positions can be recorded as the base for later slide animations.
        scrollPane.setDiscreteListener(actor -> {
            currentActor = actor;
            if (energyX < 0) {
                idiotBlock.recalculateChildrenPositions();
                idiotBlock.updateChildren();
                energyX = energyButton.getX();
                originEnergyX = energyX;
                drugsX = drugsButton.getX();
            }
            checkBlockStatus();
            // Called with null because the action ignores its argument.
            checkOutsideCollectors.call(null);
        });

        scrollPane.setSize(screenWidth, 140);
        scrollPane.setFadeScrollBars(false);

        scrollPane.setScrollingDisabled(false, true);

        TextureRegion pointer = new TextureRegion(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("pointer"));
        leftIdiotsPointer = new Image(pointer);
        leftIdiotsPointer.setSize(29, 28);
        leftIdiotsPointer.setPosition(-leftIdiotsPointer.getWidth(), 80);
        leftIdiotsPointer.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                // Scans up to the current element and keeps the last collector with a value, i.e.
                // the nearest one to the left, then scrolls there.
                CollectorActor lastActor = null;
                for (CollectorActor collector : collectorActors) {
                    if (collector == currentActor) {
                        break;
                    }
                    if (collector.getCollector() != null && collector.getCollector().hasValue()) {
                        lastActor = collector;
                    }
                }
                if (lastActor != null) {
                    int position = scrollPane.getPosition(lastActor);
                    scrollPane.scrollToPosition(position);
                }
            }
        });

        rightIdiotsPointer = new Image(pointer);
        // Flipped by a negative x scale, so it draws leftward from its x; x = world width + width
        // places it fully off-screen to the right.
        rightIdiotsPointer.setScale(-1, 1);
        rightIdiotsPointer.setSize(29, 28);
        rightIdiotsPointer.setPosition(IdiotsGame.getWorldWidth() + rightIdiotsPointer.getWidth(), 80);

        rightIdiotsPointer.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                CollectorActor lastActor = null;
                // Skips to the current element, then stops at the first collector after it that
                // has a value.
                boolean get = false;
                for (CollectorActor collector : collectorActors) {
                    if (collector == currentActor) {
                        get = true;
                        continue;
                    }
                    if (get) {
                        if (collector.getCollector() != null && collector.getCollector().hasValue()) {
                            lastActor = collector;
                            break;
                        }
                    }
                }
                if (lastActor != null) {
                    int position = scrollPane.getPosition(lastActor);
                    scrollPane.scrollToPosition(position);
                }
            }
        });

        stage.addActor(leftIdiotsPointer);
        stage.addActor(rightIdiotsPointer);

        // Info block sits 11 units above the pane's y, i.e. at 121 for the 110 used here.
        makeIdiotsBlock(11f + scrollY);

        stage.addActor(scrollPane);
    }

    final void checkBlockStatus() {
        // Nothing changes while the pane is being touched or before any selection; the overTouch
        // handler calls this again when touching ends.
        if (currentActor == null || scrollPane.isOverTouch()) {
            return;
        }
        checkButtonsColors();
        drugsButton.setVisible(true);
        // The aircat shows only the "more" button, which opens TRAVEL, with collector-specific
        // controls faded out.
        if (currentActor instanceof AircatActor) {
            collectorCount.addAction(fadeOut(0.2f));
            level.addAction(fadeOut(0.2f));
            energyButton.addAction(fadeOut(0.2f));
            drugsButton.addAction(fadeOut(0.2f));
            currentIdiotName.setVisible(false);
            aircatLabel.setVisible(true);
            aircatLabel.addAction(fadeIn(0.2f));
            commonButton.setVisible(true);
            commonButton.addAction(fadeIn(0.2f));
            commonButton.setWidth(Common.scale(160));
            Common.setXForFontsActor(commonButton, (IdiotsGame.getWorldWidth() - Common.unscale(commonButton.getWidth())) / 2);
            commonButton.setText(bundle.get("more"));
            idiotBlock.recalculateChildrenPositions();
            hideProgress();
        } else if (currentActor instanceof ShopCarActor) {
            collectorCount.addAction(fadeOut(0.2f));
            level.addAction(fadeOut(0.2f));
            drugsButton.addAction(fadeOut(0.2f));
            currentIdiotName.setVisible(true);
            currentIdiotName.setText(currentActor.getName());
            aircatLabel.setVisible(false);
            aircatLabel.addAction(fadeIn(0.2f));
            commonButton.addAction(fadeIn(0.2f));
            commonButton.setWidth(Common.scale(140));
            Common.setXForFontsActor(commonButton, (IdiotsGame.getWorldWidth() - Common.unscale(commonButton.getWidth())) / 2);
            updateShopState();
            idiotBlock.recalculateChildrenPositions();
            hideProgress();
        } else {
            refreshBuyButtons();
            energyButton.addAction(fadeIn(0.2f));
            drugsButton.addAction(fadeIn(0.2f));
            currentIdiotName.setVisible(true);
            aircatLabel.setVisible(false);
            commonButton.setVisible(false);
            // A collector with no items hides its count badge and level, and the two buttons slide
            // together by half the badge width (plus a small gap) to close the hole.
            if (currentActor.getCollector().getItemsCount() == 0) {
                hideProgress();
                level.addAction(fadeOut(0.2f));
                collectorCount.addAction(fadeOut(0.2f));
                energyButton.addAction(moveTo(energyX + collectorCount.getWidth() / 2 + Common.scale(2) - 1, energyButton.getY(), 0.2f));
                drugsButton.addAction(moveTo(drugsX - collectorCount.getWidth() / 2 - Common.scale(2) + 1, drugsButton.getY(), 0.2f));
            } else {
                showProgress();
                level.addAction(fadeIn(0.2f));
                collectorCount.addAction(fadeIn(0.2f));
                // With items, the buttons return to the positions recorded on the first selection,
                // adjusted for energy-button growth.
                energyButton.addAction(moveTo(energyX, energyButton.getY(), 0.2f));
                drugsButton.addAction(moveTo(drugsX, drugsButton.getY(), 0.2f));
            }
        }
    }

    private void updateShopState() {
        if (currentActor instanceof ShopCarActor) {
            energyButton.addAction(fadeOut(0.2f));
            commonButton.setVisible(true);
            commonButton.setText(bundle.get("comeIn"));
        }
    }

    private void refreshBuyButtons() {
        if (currentActor == null || currentActor.getCollector() == null) {
            return;
        }
        // Does nothing without a focused collector; otherwise refreshes both prices, the progress
        // text, the count badge, the bar and the name.
        final String text = Common.coolFormatString(currentActor.getCollector().getItemPrice());
        setEnergyPrice(text);
        drugsLabel.setText(Common.coolFormatString(currentActor.getCollector().getDrugsPrice(), true));
        // Drugs button is at least scale(100) wide and grows to fit its label, always matching the
        // energy button's height.
        drugsButton.setSize(Math.max(Common.scale(100), drugsButton.getPrefWidth()), energyButton.getHeight());
        // Text reads items over next bonus threshold, e.g. "7/10".
        progressText.setText(currentActor.getCollector().getItemsCount() + "/" + currentActor.getCollector().getNextBonusValue());

        collectorCount.setText(Long.toString(currentActor.getCollector().getItemsCount()));

        float percent = currentActor.getCollector().getBonusPercent();
        if (percent == 0) {
            buyProgress.setVisible(false);
        } else {
            // The bar fill is the bonus fraction times the background width, but never narrower
            // than minWidth; a fraction of exactly 0 hides it instead.
            float width = percent * buyProgressBackground.getWidth();
            if (width < minWidth) {
                width = minWidth;
            }
            buyProgress.setWidth(width);
            buyProgress.setVisible(true);
        }
        currentIdiotName.setText(currentActor.getName());
        int currentTutorialStep = GameManager.getInstance().getTutorialStep().ordinal();
        boolean showDrugsButton = currentTutorialStep >= Tutorial.GO_TO_TRACK.ordinal();
        if (showDrugsButton) {
            drugsButton.addAction(fadeIn(0.2f));
        } else {
            drugsButton.setColor(new Color(1, 1, 1, 0.4f));
        }
        drugsButton.setLock(!showDrugsButton);
        drugsButton.setTouchable(showDrugsButton ? Touchable.enabled : Touchable.disabled);
        // Final state of the drugs button: before GO_TO_TRACK it is drawn at 0.4 alpha,
        // untouchable and locked; from that step on it is white and enabled.
        boolean blockDrugs = currentTutorialStep < Tutorial.GO_TO_TRACK.ordinal();
        drugsButton.setColor(blockDrugs ? new Color(1, 1, 1, 0.4f) : Color.WHITE);
        drugsButton.setTouchable(blockDrugs ? Touchable.disabled : Touchable.enabled);
        drugsButton.setLock(blockDrugs);
    }

    private void setEnergyPrice(final String text) {
        int currentStep = GameManager.getInstance().getTutorialStep().ordinal();
        // In the MOVE_JO step the button shows the "move" text instead of the price, so a null
        // price text is accepted then.
        final String s = currentStep == Tutorial.MOVE_JO.ordinal() ? bundle.get("move") : text;
        energyLabel.setText(s);
        checkButtonsColors();
        float currentWidth = energyButton.getWidth();
        float currentHeight = energyButton.getHeight();
        float originWidth = Common.scale(110);
        // The button grows to fit its text but never below scale(110). The x shifts left by the
        // growth so the right edge stays put, and energyX moves the same amount: a 20-unit growth
        // gives x - 20 and energyX = originEnergyX - 20.
        energyButton.setSize(Math.max(originWidth, energyButton.getPrefWidth()), currentHeight);
        energyButton.setX(energyButton.getX() - (energyButton.getWidth() - currentWidth));
        energyX = originEnergyX - (energyButton.getWidth() - originWidth);
    }

    private void makeIdiotsBlock(float scrollPaneY) {
        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);
        delimiter = new Image(atlas.findRegion("mine-about-line"));
        delimiter.setSize(182, 6);
        delimiter.setPosition((IdiotsGame.getWorldWidth() - delimiter.getWidth()) / 2, scrollPaneY - 20);
        stage.addActor(delimiter);
        idiotBlock = new FontsGroup();
        // Block layout from top to bottom: delimiter, progress bar (sharing its spot with the name
        // label), then the energy button, count badge and drugs button in one row.
        idiotBlock.setSize(IdiotsGame.getWorldWidth(), 65);
        stage.addActor(idiotBlock);
        progressGroup = new FontsGroup();
        stage.addActor(progressGroup);
        nameGroup = new FontsGroup();
        stage.addActor(nameGroup);

        TextureRegion textureRegion = atlas.findRegion("progress-unit-upgrade-bg");
        NinePatch patch = new NinePatch(textureRegion, Common.realScaleToInt(5), Common.realScaleToInt(5), Common.realScaleToInt(5), Common.realScaleToInt(5));
        buyProgressBackground = new Image(new NinePatchDrawable(patch));
        buyProgressBackground.setSize(Common.scale(138), Common.scale(18));
        buyProgressBackground.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(buyProgressBackground.getWidth())) / 2, delimiter.getY() - 26);
        progressGroup.addActor(buyProgressBackground);

        textureRegion = atlas.findRegion("progress-unit-upgrade-fill");
        NinePatch patch1 = new NinePatch(textureRegion, Common.realScaleToInt(3), Common.realScaleToInt(3), Common.realScaleToInt(3), Common.realScaleToInt(3));
        // A fill narrower than both borders together would squeeze the nine-patch caps.
        minWidth = patch1.getLeftWidth() + patch1.getRightWidth();
        buyProgress = new Image(new NinePatchDrawable(patch1));
        buyProgress.setSize(Common.scale(60), Common.scale(18));
        buyProgress.setPosition(buyProgressBackground.getX(), buyProgressBackground.getY());
        progressGroup.addActor(buyProgress);

        BitmapFont font = Common.getSmallFont();
        Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);

        progressText = new Label(null, style);
        // Text is centred over the bar by anchoring at its middle with zero width and centre
        // alignment.
        progressText.setPosition(buyProgressBackground.getX() + Common.unscale(buyProgressBackground.getWidth() / 2), buyProgressBackground.getY());
        progressText.setAlignment(Align.center);
        progressText.setWidth(0);
        progressText.pack();
        progressText.setHeight(buyProgressBackground.getHeight());
        progressGroup.addActor(progressText);

        Label.LabelStyle style1 = new Label.LabelStyle(Common.getNormalFont(), Common.getBaseColor());
        currentIdiotName = new Label(null, style1);
        currentIdiotName.setPosition(buyProgressBackground.getX() + Common.unscale(buyProgressBackground.getWidth() / 2), buyProgressBackground.getY());
        currentIdiotName.setAlignment(Align.center);
        currentIdiotName.setWidth(0);
        currentIdiotName.pack();
        currentIdiotName.setHeight(buyProgressBackground.getHeight());
        nameGroup.addActor(currentIdiotName);


        TextureRegion bgTexture = atlas.findRegion("button-energy-38h-bg");
        NinePatch patch2 = new NinePatch(bgTexture, Common.realScaleToInt(16), Common.realScaleToInt(16), Common.realScaleToInt(6), Common.realScaleToInt(18));
        Label.LabelStyle style2 = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);

        energyButton = new Table();
        energyButton.setSize(Common.scale(110), Common.scale(66));
        energyLabel = new Label(null, style2);
        energyButton.setTouchable(Touchable.enabled);
        // A successful purchase shows progress, refreshes the collectors and the layout, and plays
        // the buy animation; a failure opens the lucky offer. The collector's sound plays either
        // way.
        energyButton.addListener(new ButtonInputListener(energyButton, true) {
            @Override
            public void action() {
                if (currentActor == null || currentActor.getCollector() == null) {
                    return;
                }
                if (GameManager.getInstance().buyCollectorItem(currentActor.getCollector().getId())) {
                    showProgress();
                    updateIdiots();
                    currentActor.showBuy();
                    checkBlockStatus();
                } else {
                    blackouts.onNext(Blackout.OPEN_LUCKY);
                }
                Common.playSound(Common.getIdiotSound(currentActor.getCollector().getId()));
            }
        });
        energyLabel.setAlignment(Align.right);
        energyButton.add(energyLabel).expand().right().padRight(Common.scale(9)).padLeft(Common.scale(3));
        Image energyIcon = new Image(atlas.findRegion("cur-energy"));
        energyButton.add(energyIcon).width(Common.scale(24)).height(Common.scale(24)).padRight(Common.scale(9));
        energyButton.setBackground(new NinePatchDrawable(patch2));
        energyButton.setY(currentIdiotName.getY() - Common.unscale(energyButton.getHeight()) - 5);

        // Overlap between the energy button and the count badge, and between the badge and the
        // drugs button.
        float padding = Common.unscale(Common.realScale(12));
        Color yellow = Common.createColor(255, 230, 108);
        Label.LabelStyle style3 = new Label.LabelStyle(Common.getNormalFont(), Color.BLACK);
        style3.background = new TextureRegionDrawable(new TextureRegion(Common.getTexture(yellow)));

        collectorCount = new Label(null, style3);

        collectorCount.setSize(Common.scale(43), Common.scale(38));
        collectorCount.setAlignment(Align.center);
        // Badge overlaps the energy button's right edge and aligns near its top, leaving a
        // realScaleToInt(6) margin.
        collectorCount.setPosition(
                energyButton.getX() + Common.unscale(energyButton.getWidth()) - padding + 2,
                energyButton.getY() + Common.unscale(energyButton.getHeight()) - Common.unscale(collectorCount.getHeight()) - Common.unscale(Common.realScaleToInt(6)));

        Label.LabelStyle style4 = new Label.LabelStyle(Common.getSmallFont(), yellow);

        level = new Label(bundle.get("level"), style4);
        level.setWidth(0);
        level.setAlignment(Align.center);
        level.setPosition(collectorCount.getX() + Common.unscale(collectorCount.getWidth() / 2), collectorCount.getY() - Common.unscale(level.getHeight()));

        bgTexture = atlas.findRegion("button-drugs-38h-bg");
        NinePatch patch3 = new NinePatch(bgTexture, Common.realScaleToInt(16), Common.realScaleToInt(16), Common.realScaleToInt(6), Common.realScaleToInt(18));
        Label.LabelStyle style5 = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);

        drugsButton = new LockableTable();
        drugsButton.setSize(energyButton.getWidth(), energyButton.getHeight());
        drugsLabel = new Label(null, style5);
        drugsButton.setTouchable(Touchable.enabled);
        drugsButton.addListener(new ButtonInputListener(drugsButton) {
            @Override
            public void action() {
                buyIdiotsForDrugs();
            }
        });
        drugsLabel.setAlignment(Align.right);
        drugsButton.add(drugsLabel).expand().right().padRight(Common.scale(9));
        Image drugIcon = new Image(atlas.findRegion("cur-drugs"));
        drugsButton.add(drugIcon).width(Common.scale(24)).height(Common.scale(24)).padRight(Common.scale(9));
        drugsButton.setBackground(new NinePatchDrawable(patch3));
        drugsButton.setPosition(
                collectorCount.getX() + Common.unscale(collectorCount.getWidth()) - padding + 2,
                energyButton.getY());

        // Row width runs from the energy button's left edge to the drugs button's right edge;
        // every piece shifts by the same diff to centre it. For a 320-wide world with the row
        // spanning 40..300: width 260, diff = 130 - 40... = (320 - 260) / 2 - 40 = -10.
        float width = (((drugsButton.getX() + Common.unscale(drugsButton.getWidth())) - energyButton.getX()));
        float diff = (IdiotsGame.getWorldWidth() - width) / 2 - energyButton.getX();
        energyButton.setX(energyButton.getX() + diff);
        drugsButton.setX(drugsButton.getX() + diff);
        collectorCount.setX(collectorCount.getX() + diff);
        level.setX(level.getX() + diff);

        idiotBlock.addActor(collectorCount);
        idiotBlock.addActor(level);
        idiotBlock.addActor(drugsButton);
        idiotBlock.addActor(energyButton);

        Label.LabelStyle style6 = new Label.LabelStyle(Common.getSmallFont(), Common.createColor(156, 164, 168));
        aircatLabel = new Label(bundle.get("releaseIdiots"), style6);
        aircatLabel.setPosition(currentIdiotName.getX(), currentIdiotName.getY() - 5);
        aircatLabel.setWidth(0);
        aircatLabel.setAlignment(Align.center);
        aircatLabel.setVisible(false);
        fontGroup.addActor(aircatLabel);

        bgTexture = atlas.findRegion("button-yellow-38h-bg");
        NinePatch patch4 = new NinePatch(bgTexture, Common.realScaleToInt(16), Common.realScaleToInt(16), Common.realScaleToInt(6), Common.realScaleToInt(18));
        Label.LabelStyle style7 = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
        style7.background = new NinePatchDrawable(patch4);
        commonButton = new Label(null, style7);
        commonButton.setTouchable(Touchable.enabled);
        commonButton.setHeight(energyButton.getHeight());
        commonButton.setAlignment(Align.center);
        commonButton.setY(aircatLabel.getY() - Common.unscale(commonButton.getHeight()));
        // For the aircat the button opens the travel screen; for anything else (the car) it opens
        // the shop.
        commonButton.addListener(new ButtonInputListener(commonButton) {
            @Override
            public void action() {
                if (currentActor instanceof AircatActor) {
                    blackouts.onNext(Blackout.TRAVEL);
                } else {
                    blackouts.onNext(Blackout.OPEN_SHOP);
                }
            }
        });
        idiotBlock.addActor(commonButton);

        fingerGroup = new Group();
        Image finger = new Image(atlas.findRegion("finger"));
        finger.setSize(61, 62);
        finger.setPosition((IdiotsGame.getWorldWidth() - finger.getWidth()) / 2, 29);
        float dx = 10;
        float time = 0.6f;
        // Finger swings 10 units right, 20 left and back to centre, one cycle per 1.2 s.
        finger.addAction(
                forever(
                        sequence(
                                moveBy(dx, 0, time / 2),
                                moveBy(-2 * dx, 0, time),
                                moveBy(dx, 0, time / 2))));
        fingerGroup.addActor(finger);

        TextureRegion pointer = new TextureRegion(atlas.findRegion("pointer"));
        Image leftPointer = new Image(pointer);
        leftPointer.setSize(29, 28);
        leftPointer.setPosition(finger.getX() - leftPointer.getWidth() - 10, finger.getY() + (finger.getHeight() - leftPointer.getHeight()) / 2);
        fingerGroup.addActor(leftPointer);

        Image rightPointer = new Image(pointer);
        rightPointer.setScale(-1, 1);
        rightPointer.setSize(29, 28);
        // The flipped right pointer draws leftward from its x, so its own width is added to sit 10
        // units right of the finger.
        rightPointer.setPosition(finger.getX() + finger.getWidth() + rightPointer.getWidth() + 10, leftPointer.getY());
        fingerGroup.addActor(rightPointer);

        fingerGroup.setVisible(false);

        stage.addActor(fingerGroup);
    }

    final void buyIdiotsForDrugs() {
        if (currentActor == null || currentActor.getCollector() == null) {
            return;
        }
        // Whether the collector had items is captured before buying, so only the first purchase (0
        // to 1 items) reveals the actor and re-lays out the block.
        boolean haveItems = currentActor.getCollector().hasItems();
        if (GameManager.getInstance().buyDragsItemForCollector(currentActor.getCollector().getId())) {
            showProgress();
            updateIdiots();
            currentActor.showBuy();
            if (!haveItems) {
                currentActor.showActor();
                checkBlockStatus();
            }
        } else {
            // A failed drugs purchase opens the donate shop with the drug price, converted to int,
            // as the blackout value.
            blackouts.onNext(Blackout.OPEN_DONATE.setValue(currentActor.getCollector().getDrugsPrice().intValue()));
        }
        if (currentActor.getCollector() != null) {
            Common.playSound(Common.getIdiotSound(currentActor.getCollector().getId()));
        }
    }

    final void updateIdiots() {
        int tutorialStep = GameManager.getInstance().getTutorialStep().ordinal();
        // Before the GET_SOFY step only the first collector is shown.
        if (tutorialStep < Tutorial.GET_SOFY.ordinal()) {
            collectorActors.get(0).setVisible(true);
            scrollPane.updateElementsWidth();
            return;
        }

        boolean allOpen = true;
        aircatActor.setVisible(false);
        int i = 0;
        for (CollectorActor actor : collectorActors) {
            Collector collector = actor.getCollector();
            actor.showActor();
            // Collectors with items are shown; the first one without items is also shown as the
            // next to unlock; any later empty ones are hidden. For items [3, 1, 0, 0] the first
            // three show and the last does not.
            if (!collector.hasItems()) {
                if (!allOpen) {
                    actor.setVisible(false);
                    continue;
                } else {
                    actor.setVisible(true);
                    allOpen = false;
                }
            } else {
                ++i;
                actor.setVisible(true);
            }
        }
        // i counts collectors with items; the car appears once at least one has items and the
        // tutorial has reached GO_TO_TRACK.
        boolean carVisible = i > 0 && tutorialStep >= Tutorial.GO_TO_TRACK.ordinal();
        carActor.setVisible(carVisible);
        // allOpen stays true only when every collector has items; the aircat then appears unless
        // all idiots are unlocked.
        if (allOpen && !GameManager.getInstance().isAllIdiotsUnlock()) {
            aircatActor.setVisible(true);
            aircatActor.updateAircat();
        }
        scrollPane.updateElementsWidth();
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // Once the timer started by showProgress reports firing, the progress bar is swapped back
        // for the name and the timer is disabled.
        if (progressHideTimer.act(delta) > 0) {
            hideProgress();
            progressHideTimer.disable();
        }

        // Falling energy starts only from the MAIN_STREET step; each spawn draws a fresh interval
        // from ModelGenerator.
        if (GameManager.getInstance().getTutorialStep().ordinal() >= Tutorial.MAIN_STREET.ordinal()) {
            nextEnergyFlyEvent -= delta;
            if (nextEnergyFlyEvent < 0) {
                nextEnergyFlyEvent = ModelGenerator.getInstance().getNextFlyEvent();
                energyFlyEvent();
            }
        }
        // Clocks are counted down and spawned only while canShowAds() is true; otherwise the
        // countdown pauses.
        if (GameManager.getInstance().canShowAds()) {
            nextTimeFlyEvent -= delta;
            if (nextTimeFlyEvent < 0) {
                nextTimeFlyEvent = ModelGenerator.getInstance().getNextTimeEvent();
                timeFlyEvent();
            }
        }
    }

    private void energyFlyEvent() {
        float time = 10;
        float angle = 60;
        final BigEnergyActor actor = new BigEnergyActor(assetManager);
        ModelGenerator generator = ModelGenerator.getInstance();
        // Starts above the top edge, then over 10 s falls below the bottom while drifting to a
        // random x in range and rotating by up to ±30 degrees, and is removed at the end.
        actor.setPosition(-IdiotsGame.getWorldWidth() + generator.getX() * 3, IdiotsGame.getWorldHeight());
        actor.addAction(
                sequence(
                        parallel(
                                moveBy(0, -IdiotsGame.getWorldHeight() - actor.getHeight(), time, Interpolation.fade),
                                moveBy(generator.nextFloatInRange(-actor.getWidth() / 2, IdiotsGame.getWorldWidth() - actor.getWidth() / 2) - actor.getX(), 0, time, Interpolation.swing),
                                rotateBy(-angle / 2 + random.nextFloat() * angle, time, Interpolation.bounce)),
                        removeActor()));
        actor.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Reward is current energy times the configured percent, truncated, and never
                // below the configured minimum; e.g. 5000 energy at 0.1 gives 500, raised to 1000
                // if the minimum is 1000.
                BigInteger value = new BigDecimal(GameManager.getInstance().getGameModel().getEnergy()).
                        multiply(BigDecimal.valueOf(GameConfig.getInstance().getFlyRewardPercent())).
                        toBigInteger();
                value = value.max(GameConfig.getInstance().getMinFlyEnergyCount());

                final Label.LabelStyle style = new Label.LabelStyle(Common.getCustomSizeFont(22), Color.WHITE);
                TextureRegion textBackground = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("mark-big-blue-bg");
                NinePatch textPatch = new NinePatch(textBackground, Common.realScaleToInt(19), Common.realScaleToInt(19), Common.realScaleToInt(1), Common.realScaleToInt(3));
                float scale = Common.scale(32) / textBackground.getRegionHeight();
                textPatch.scale(scale, scale);
                style.background = new NinePatchDrawable(textPatch);

                final Label price = new Label(Common.coolFormatString(value), style);
                FontsGroup fontsGroup = new FontsGroup();
                fontsGroup.setUseBatchColor(true);
                // The tap point becomes stage coordinates, and the label is centred on it.
                Vector2 position = actor.localToStageCoordinates(new Vector2(x, y));
                position.x -= Common.unscale(price.getWidth()) / 2;
                position.y -= Common.unscale(price.getHeight()) / 2;
                price.setPosition(position.x, position.y);

                fontsGroup.addActor(price);

                final float inTime = 1;
                final float outTime = 0.5f;

                ParallelAction action = parallel(
                        fadeIn(inTime),
                        moveBy(0, 30, inTime, Interpolation.pow2Out));
                ParallelAction action1 = parallel(
                        fadeOut(outTime),
                        moveBy(0, 200, outTime, Interpolation.pow2Out));
                RemoveActorAction action2 = removeActor();
                // Label fades in while rising 30 units over 1 s, then rises 200 more while fading
                // over 0.5 s; then the label and its wrapping group are removed together.
                price.addAction(
                        sequence(
                                action,
                                action1,
                                parallel(
                                        action2,
                                        run(fontsGroup::remove))));
                stage.addActor(fontsGroup);

                actor.addAction(
                        sequence(
                                parallel(
                                        fadeOut(0.3f),
                                        moveBy(0, 30, 0.3f)),
                                removeActor()));

                // Energy is added before the burst, and the burst size follows the same value
                // thresholds as createFlyEnergy.
                GameManager.getInstance().getGameModel().addEnergy(value);
                createFlyEnergy(new MoneyFlyEvent(position, value));
            }
        });

        stage.addActor(actor);
    }

    private void timeFlyEvent() {
        float time = 10;
        float angle = 60;
        final Image flyClock = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("timeshift-icon"));
        flyClock.setSize(72, 72);
        ModelGenerator generator = ModelGenerator.getInstance();
        // Falls along the same kind of path as the energy pickup; a tap removes it at once and
        // opens a TimeEventActor with a value from ModelGenerator, fading in over 0.3 s.
        flyClock.setPosition(-IdiotsGame.getWorldWidth() + generator.getX() * 3, IdiotsGame.getWorldHeight());
        flyClock.addAction(
                sequence(
                        parallel(
                                moveBy(0, -IdiotsGame.getWorldHeight() - flyClock.getHeight(), time, Interpolation.fade),
                                moveBy(generator.nextFloatInRange(-flyClock.getWidth() / 2, IdiotsGame.getWorldWidth() - flyClock.getWidth() / 2) - flyClock.getX(), 0, time, Interpolation.swing),
                                rotateBy(-angle / 2 + random.nextFloat() * angle, time, Interpolation.bounce)),
                        removeActor()));
        flyClock.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                flyClock.remove();
                TimeEventActor actor = new TimeEventActor(assetManager, generator.getTimeEventValue());
                stage.addActor(actor);
                actor.addAction(fadeOut(0));
                actor.addAction(fadeIn(0.3f));
            }
        });

        stage.addActor(flyClock);
    }


    /**
     * Progress and name share one spot and are always shown one at a time; hiding progress also
     * stops the auto-hide timer.
     */
    private void hideProgress() {
        progressGroup.setVisible(false);
        nameGroup.setVisible(true);
        progressHideTimer.disable();
    }

    /**
     * Restarts the two-second countdown after which render() hides the bar again.
     */
    final void showProgress() {
        progressGroup.setVisible(true);
        nameGroup.setVisible(false);
        progressHideTimer.reset();
    }

    private void buyIdiotsFlyEvent() {
        final Label up = this.oneUpPool.obtain();
        // Starts just below the screen, horizontally centred using the graphics width, since the
        // label lives on fontStage.
        up.setPosition(
                (Gdx.graphics.getWidth() - up.getWidth()) / 2,
                -up.getHeight());
        // Target height is the energy button's y from its OriginActorValue user object, plus its
        // height and a 10-unit gap.
        float energyY = ((OriginActorValue) energyButton.getUserObject()).y + energyButton.getHeight() + 10;

        float moveTime = 0.3f;
        float fadeTime = 0.6f;

        // Shoots up to just above the button in 0.3 s, then flies off the top while fading over
        // 0.6 s; the pool gets it back after 0.9 s.
        up.addAction(
                sequence(
                        fadeIn(0),
                        moveTo(up.getX(), energyY, moveTime, Interpolation.pow5Out),
                        parallel(
                                moveBy(0, Gdx.graphics.getHeight(), fadeTime, Interpolation.pow5In),
                                fadeOut(fadeTime, Interpolation.pow5In))));
        fontStage.addActor(up);

        com.badlogic.gdx.utils.Timer.schedule(new com.badlogic.gdx.utils.Timer.Task() {
            @Override
            public void run() {
                up.clearActions();
                up.remove();
                oneUpPool.free(up);
            }
        }, moveTime + fadeTime);
    }

    private void updateTutorialView(TutorialEvent tutorialEvent) {
        int tutorialStep = GameManager.getInstance().getTutorialStep().ordinal();
        // Chest-related pieces appear from GET_CHEST, the aircat from AIRCAT_ON_FLY or whenever a
        // sacrifice is possible, and the map and background from MAIN_STREET.
        boolean showChest = tutorialStep >= Tutorial.GET_CHEST.ordinal();
        chestGroup.setVisible(showChest);
        chestPull.setVisible(showChest);
        chestPullActor.setVisible(showChest);
        percentLabel.setVisible(showChest);
        backgroundSky.setVisible(showChest);
        aircat.setVisible(tutorialStep >= Tutorial.AIRCAT_ON_FLY.ordinal() || GameManager.getInstance().canSacrifice());
        boolean z = tutorialStep >= Tutorial.MAIN_STREET.ordinal();
        mapActor.setVisible(z);
        bgImage.setVisible(z);
        if (tutorialStep == Tutorial.MOVE_JO.ordinal()) {
            setEnergyPrice(null);
        }
        // Both of these steps change which collectors and the car should be visible, so the list
        // and the block under it are rebuilt.
        if (tutorialStep == Tutorial.GO_TO_TRACK.ordinal() || tutorialStep == Tutorial.GET_SOFY.ordinal()) {
            updateIdiots();
            checkBlockStatus();
        }
        updateTutorialMessage();
        if (tutorialStep == Tutorial.GET_SOFY.ordinal()) {
            // Index 2 follows the element order set in makeIdiots (collector 0, car, collector 1).
            scrollPane.scrollToPosition(2);
        }
        // In GO_TO_TRACK's follow-up event the pane scrolls to the car and the drugs button is
        // hidden once the scroll time has passed.
        if (tutorialStep == Tutorial.GO_TO_TRACK.ordinal() && tutorialEvent.isNextEvent()) {
            scrollPane.scrollToPosition(1);
            com.badlogic.gdx.utils.Timer.schedule(new com.badlogic.gdx.utils.Timer.Task() {
                @Override
                public void run() {
                    drugsButton.setVisible(false);
                }
            }, DiscreteScrollPane.getScrollTime());
        }
    }

    private void subscribeToBlackouts() {
        // Each blackout is deferred with postRunnable to the render thread, so emitting from any
        // thread is allowed and processing happens on a later frame.
        blackoutSubscriber = Subscribers.create(blackout -> {
            Gdx.app.postRunnable(() -> {
                processBlackout(blackout);
            });
        });
        getBlackouts().subscribe(blackoutSubscriber);
    }

    private void unsubscribeFromBlackouts() {
        // Any blackout emitted while unsubscribed is dropped, apart from the latest one, which the
        // subject replays on the next subscribe.
        blackoutSubscriber.unsubscribe();
    }

}
