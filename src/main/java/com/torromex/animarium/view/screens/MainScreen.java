/*
 * Runs the main gameplay screen: it builds the whole scene once on the first show(), then keeps it
 * in step with the game by subscribing to the Rx streams of GameManager and MainScreenEvents.
 * Model streams (chests, collectors, goods, tutorial, boosts, music) update actors directly. Popup
 * requests arrive as Blackout values, which subscribeToBlackouts defers to processBlackout on the
 * render thread; there the pall image dims the stage beneath the chosen popup, and
 * hidePall/hidePopups close everything again. The state shared between handlers is currentActor
 * (the element the scroll pane settled on), activeChestActor, the static blockPopUps flag and the
 * cached button x positions. render() counts down the timers that spawn the falling energy and
 * clock bonuses.
 */
package com.torromex.animarium.view.screens;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.Application;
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
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.common.MapViewPositions;
import com.torromex.animarium.common.Pair;
import com.torromex.animarium.common.Timer;
import com.torromex.animarium.controller.ConfigLoader;
import com.torromex.animarium.controller.CoreManager;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.controller.ModelGenerator;
import com.torromex.animarium.controller.SqbaHelper;
import com.torromex.animarium.model.Chest;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.model.events.ChestEvent;
import com.torromex.animarium.model.events.CollectorEvent;
import com.torromex.animarium.model.pricses.BoostPrise;
import com.torromex.animarium.model.tutorial.Tutorial;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.ExitStrings;
import com.torromex.animarium.view.OriginActorValue;
import com.torromex.animarium.view.ScrollToActorListener;
import com.torromex.animarium.view.actors.AircatActor;
import com.torromex.animarium.view.actors.BigEnergyActor;
import com.torromex.animarium.view.actors.BlackJackPopupActor;
import com.torromex.animarium.view.actors.BoostExplanationActor;
import com.torromex.animarium.view.actors.ChestActor;
import com.torromex.animarium.view.actors.ChestPopupActor;
import com.torromex.animarium.view.actors.ChestPullActor;
import com.torromex.animarium.view.actors.ChestThrowingRewardActor;
import com.torromex.animarium.view.actors.CollectorActor;
import com.torromex.animarium.view.actors.DonateShopActor;
import com.torromex.animarium.view.actors.LuckyActor;
import com.torromex.animarium.view.actors.MapActor;
import com.torromex.animarium.view.actors.OfflineBonusActor;
import com.torromex.animarium.view.actors.OpeningChestActor;
import com.torromex.animarium.view.actors.RateActor;
import com.torromex.animarium.view.actors.RebuyActor;
import com.torromex.animarium.view.actors.ShopActor;
import com.torromex.animarium.view.actors.ShopCarActor;
import com.torromex.animarium.view.actors.SpineActor;
import com.torromex.animarium.view.actors.TimeEventActor;
import com.torromex.animarium.view.actors.TimeWasteActor;
import com.torromex.animarium.view.actors.TopPanelActor;
import com.torromex.animarium.view.actors.TravelActor;
import com.torromex.animarium.view.actors.TutorialScreen;
import com.torromex.animarium.view.actors.VkRewardActor;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.animarium.view.events.MoneyFlyEvent;
import com.torromex.animarium.view.events.Notification;
import com.torromex.animarium.view.events.TutorialEvent;
import com.torromex.animarium.view.events.ViewEvents;
import com.torromex.animarium.view.widgets.DiscreteScrollPane;
import com.torromex.animarium.view.widgets.FontsGroup;
import com.torromex.animarium.view.widgets.LockableTable;
import com.torromex.animarium.view.widgets.NormalFontLabel;
import com.torromex.animarium.view.widgets.SpeedDiscreteScrollPane;
import com.torromex.animarium.view.widgets.StarSky;
import com.torromex.blackbears.BlackbearsGamesManager;
import com.torromex.blackbears.BlackbearsGamesScreenController;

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

public class MainScreen extends BaseScreen {

    /**
     * Seconds the pall takes to fade in (processBlackout) or out (removePall).
     */
    public static final float PALL_TIME = 0.15f;
    /**
     * Set by the KICK_CHEST blackout and cleared only in hidePall; while it is true, a tap on the
     * pall emits ViewEvents.BLOCK instead of closing popups.
     */
    public static boolean blockPopUps;
    public static long lastUpdateSqbaTime;
    private static final String TAG = MainScreen.class.getSimpleName();

    private AssetManager assetManager;
    /**
     * Black full-width dimming layer that processBlackout places directly under the current popup;
     * it is reused for every popup rather than recreated.
     */
    private Image pall = new Image(Common.getTexture(Color.BLACK));
    private Image bgImage;
    private Image backgroundSky;
    private SpeedDiscreteScrollPane scrollPane;
    private Group chestGroup;
    private FontsGroup fontGroup = new FontsGroup();
    private ChestActor activeChestActor;
    private ChestPopupActor chestPopupActor;
    private BlackJackPopupActor blackJackPopup;
    private ShopActor shopActor;
    RebuyActor rebuyActor;
    private OfflineBonusActor bonusActor;
    private Label tutorialMessage;
    private Label percentLabel;
    private ShopCarActor carActor;
    /**
     * Element the scroll pane last settled on, set by the discrete listener in makeIdiots; null
     * until the first settle. The instanceof checks in checkBlockStatus treat AircatActor and
     * ShopCarActor as special cases of it.
     */
    CollectorActor currentActor;
    private Label currentIdiotName;
    private I18NBundle bundle;
    private Random random = new Random();

    private Subscriber<Blackout> blackoutSubscriber;

    /**
     * Tutorial whose big screen was shown last, so the same TutorialScreen is not stacked twice
     * when its event repeats.
     */
    private Tutorial lastShowedEvent;
    /**
     * Brains value last written into additionalBrains; updateAircat rewrites and repacks the
     * button only when this differs.
     */
    private BigInteger lastBrains;

    private LuckyActor luckyActor;
    private DonateShopActor donateActor;
    private BlackbearsGamesScreenController otherGamesActor;

    private Image aircat;
    private Image delimiter;
    private AircatActor aircatActor;
    private Label aircatLabel;

    private Label collectorCount;
    private Label level;
    private Label commonButton;
    private Label commonBonus;
    private FontsGroup bonusFontsGroup;
    private FontsGroup idiotBlock;
    private Group progressGroup;
    private Group nameGroup;

    private Image buyProgress;
    private Image buyProgressBackground;
    private Label progressText;
    private LockableTable drugsButton;
    private Label drugsLabel;
    private Table energyButton;
    private Label energyLabel;
    private Group fingerGroup;
    /**
     * Sum of the left and right patch widths of the upgrade-progress fill, used by
     * refreshBuyButtons as the narrowest width the fill bar may get.
     */
    private float minWidth;

    /**
     * Seconds until the next falling energy bonus; render counts it down and reloads it from
     * ModelGenerator when it drops below zero.
     */
    private float nextEnergyFlyEvent;
    private Image rightIdiotsPointer;
    private Image leftIdiotsPointer;
    private Group chestPull;
    private ChestPullActor chestPullActor;
    /**
     * Two-second timer restarted by showProgress; when render sees it fire, the progress bar is
     * swapped back for the collector name.
     */
    private Timer progressHideTimer = new Timer(2.0f);
    private ChestThrowingRewardActor rewardActor;
    private VkRewardActor vkRewardActor;

    private TextButton additionalBrains;

    private ExitStrings exitStrings = new ExitStrings();
    private List<CollectorActor> collectorActors = new ArrayList<>();
    private InputMultiplexer multiplexer;
    /**
     * energyX and drugsX hold the resting x of the two buy buttons; -1 means not captured yet, and
     * the discrete listener captures them on the first selection after forcing idiotBlock to lay
     * out.
     */
    private float energyX = -1;
    private float drugsX = -1;
    /**
     * Captured energy button x at its original width; setEnergyPrice derives energyX from it when
     * the button widens.
     */
    private float originEnergyX;
    /**
     * Formats the boost multiplier with at most two decimals and no trailing zeros, e.g. 1.5
     * becomes "1.5" and 3.0 becomes "3".
     */
    private NumberFormat format = new DecimalFormat("##.##");
    /**
     * Pools for the small flying icons; each image is built lazily from the current atlas, and the
     * Timer tasks that end each flight free it back here.
     */
    private Pool<Image> energyFlyPool = new Pool<Image>(10) {
        @Override
        protected Image newObject() {
            Image energy = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                    .findRegion("cur-energy"));
            energy.setSize(24, 24);
            return energy;
        }
    };
    private Pool<Image> progressFlyPool = new Pool<Image>(10) {
        @Override
        protected Image newObject() {
            Image energy = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                    .findRegion("cur-energy-action"));
            energy.setSize(24, 24);
            return energy;
        }
    };
    /**
     * Pooled "+1" badges on a yellow background shown by buyIdiotsFlyEvent after each purchase.
     */
    private Pool<Label> oneUpPool = new Pool<Label>(10) {
        @Override
        protected Label newObject() {
            Label.LabelStyle style = new Label.LabelStyle(Common.getCustomSizeFont(22), Common.getBaseColor());
            style.background = new TextureRegionDrawable(new TextureRegion(Common.getTexture(Common.createColor(255, 230, 108))));
            Label up = new Label("+1", style);
            up.setAlignment(Align.center);
            up.setSize(Common.scale(63.0f), Common.scale(58.0f));
            return up;
        }
    };
    private FontsGroup closeButtonGroup;
    private Music rubbySound;
    private MapActor mapActor;
    private TravelActor travelActor;
    private TopPanelActor topPanelActor;
    private final Music music;

    /**
     * Initialises the social wrapper, the event hub and GameManager before anything else touches
     * them, wires the pall's tap handling, starts the looping main music at 20% volume and sets up
     * the other-games manager with the current atlas. Actors and subscriptions are built later, in
     * show().
     */
    public MainScreen(Viewport viewport, AssetManager assetManager) {
        super(viewport);
        CoreManager.instance().initializeVkSocialWrapper(assetManager.get("i18n/bundle", I18NBundle.class));
        MainScreenEvents.init();
        GameManager.getInstance().init();
        this.assetManager = assetManager;
        // The pall covers the world except its top 64 units.
        pall.setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight() - 64);
        pall.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                // In the INSTALL_IMPROVE tutorial step a pall tap only hides the top panel hint
                // and fades the pall out, leaving popups in place; otherwise it closes everything
                // through hidePall, unless a KICK_CHEST popup has set blockPopUps.
                if (GameManager.getInstance().getTutorialStep().ordinal() == Tutorial.INSTALL_IMPROVE.ordinal()) {
                    topPanelActor.hideHint();
                    removePall();
                } else {
                    if (!blockPopUps) {
                        hidePall();
                    } else {
                        MainScreenEvents.instance().getViewEvents().onNext(ViewEvents.BLOCK);
                    }
                }
            }
        });
        music = Gdx.audio.newMusic(Gdx.files.internal("music/main.mp3"));
        music.setLooping(true);
        music.setVolume(0.2f);
        Common.playMusic(music);

        BlackbearsGamesManager.initialize(
                CoreManager.instance().getPlatformConnector().blackBearsAppsLink(),
                GameConfig.getInstance().getSiteUrl(),
                1,
                new BlackbearsGamesManager.BlackbearsGamesListener() {
                    @Override
                    public void openUrlRequest(String url) {
                        Gdx.net.openURI(url);
                    }

                    @Override
                    public void openGameRequest(String gameId, String urlScheme) {
                        CoreManager.instance().getPlatformConnector().openApp(gameId, urlScheme);
                    }
                }
        );

        BlackbearsGamesManager.getInstance().setAtlas(assetManager.get(Common.getCurrentPack(), TextureAtlas.class));
    }

    @Override
    public void show() {
        if (multiplexer == null) {
            multiplexer = new InputMultiplexer();
            multiplexer.addProcessor(stage);
            multiplexer.addProcessor(fontStage);
        }
        Gdx.input.setInputProcessor(multiplexer);

        // try to use bonus code; on a real value show a reward notification
        SqbaHelper.getInstance().useBonusCode(value -> {
            // The callback runs only for a non-null value and reports it through a SUCCESS
            // notification formatted from the bundle.
            if (value != null) {
                String message = bundle.format("useBonusCodeNotification", value.toString());
                MainScreenEvents.instance().getNotifications()
                        .onNext(new Notification(Notification.Type.SUCCESS, message));
            }
        });

        // A null bundle marks the first show, so everything in this block builds the scene exactly
        // once; finishLoading blocks until every queued asset is loaded before the bundle and
        // atlas are read.
        if (bundle == null) {
            assetManager.finishLoading();
            bundle = assetManager.get("i18n/bundle", I18NBundle.class);
            Common.initMultipliers(bundle);

            exitStrings.title = bundle.get("exit_title");
            exitStrings.message = bundle.get("exit_message");
            exitStrings.yesString = bundle.get("exit_yes");
            exitStrings.noString = bundle.get("exit_no");

            // Both fly-event countdowns start from ModelGenerator; the clock event additionally
            // waits the configured start delay before it can first appear.
            nextEnergyFlyEvent = ModelGenerator.getInstance().getNextFlyEvent();
            nextTimeFlyEvent = ModelGenerator.getInstance().getNextTimeEvent();
            nextTimeFlyEvent += GameConfig.getInstance().getStartDelayFlyEventTime();


            TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);

            // use linear filtering for all atlas textures
            for (Texture texture : atlas.getTextures()) {
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }

            travelActor = new TravelActor(assetManager, fontStage);
            shopActor = new ShopActor(assetManager);
            rebuyActor = new RebuyActor(assetManager);

            // make top panel
            topPanelActor = new TopPanelActor(assetManager, fontStage);
            // The top panel is pinned to the top edge; most of the layout below is measured down
            // from its y.
            topPanelActor.setPosition(0, IdiotsGame.getWorldHeight() - topPanelActor.getHeight());

            // MAKE BACKGROUND
            backgroundSky = new StarSky(new TextureRegion(Common.getTexture(Common.createColor(149, 182, 204, 1.0f))));
            backgroundSky.setSize(IdiotsGame.getWorldWidth(), 74);
            // A 74-unit sky strip sits directly under the top panel.
            backgroundSky.setPosition(0, topPanelActor.getY() - backgroundSky.getHeight());
            stage.addActor(backgroundSky);
            // end sky

            // make map
            MapViewPositions positions = ConfigLoader.loadMapViewPositions(bundle);
            mapActor = new MapActor(assetManager, positions);
            // The map sits under the panel shifted down a further 74 units, below the sky strip.
            mapActor.setPosition(0, topPanelActor.getY() - mapActor.getHeight() - 74);

            // MAKE AIRCAT
            makeAircat();

            // top units
            Image topGear = new Image(atlas.findRegion("chest-lift-gears")){
                @Override
                public void act(float delta) {
                    super.act(delta);
                    if(chestPullActor.isMove()){
                        rotateBy(100*delta);
                    }
                }
            };
            topGear.setSize(30, 30);
            topGear.setOrigin(topGear.getWidth()/2, topGear.getHeight()/2);
            topGear.setPosition(107, topPanelActor.getY() - topGear.getHeight()/2);

            Image leftRope = new Image(atlas.findRegion("chest-lift-rope-1"));
            leftRope.setSize(75, 60);
            leftRope.setPosition(topGear.getX() - leftRope.getWidth() + topGear.getWidth()/2 - 5, topPanelActor.getY() - leftRope.getHeight());

            chestPullActor = new ChestPullActor(assetManager);
            chestPullActor.setSize(1, 74);
            // The 1-unit-wide pull hangs from the gear centre, 5 units to the right of it, offset
            // by half the gear height.
            chestPullActor.setPosition(topGear.getX() + topGear.getWidth()/2 + 5, topGear.getY() - chestPullActor.getHeight()+topGear.getHeight()/2);

            // The bird's Spine animation advances only while the chest pull moves, so it freezes
            // in place otherwise.
            SpineActor bird = new SpineActor("animations/bird/12_.atlas", "animations/bird/12_.json"){
                @Override
                public void act(float delta) {
                    if(chestPullActor.isMove()){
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
                    MainScreenEvents.instance().getNotifications()
                            .onNext(new Notification(Notification.Type.INFORMATION, bundle.get("collectEnergy")));
                }
            });

            Image liftMount = new Image(atlas.findRegion("chest-lift-mount"));
            liftMount.setSize(32, 25);
            liftMount.setPosition(bird.getX() + bird.getWidth()/2 - 14, bird.getY() + 13);



            // progress
            float progressWidth = liftMount.getWidth() - 4;
            TextureRegion progressTexture = atlas.findRegion("progress-2h-black-bg");
            // With 2-unit left and right borders and no top or bottom borders, this patch
            // stretches only horizontally.
            NinePatch ninePatch = new NinePatch(progressTexture, 2, 2, 0, 0);
            Image progressBackground = new Image(ninePatch);
            progressBackground.setSize(progressWidth, 2);
            progressBackground.setPosition(liftMount.getX() + 2, liftMount.getY() + 2);

            progressTexture = atlas.findRegion("progress-2h-black-fill");
            ninePatch = new NinePatch(progressTexture, 2, 2, 0, 0);

            // Each frame the fill reads the model progress (0 to 100) and resizes only when it
            // changed: progress 25 on a 28-unit track gives 0.25 × 28 = 7 units; at 0 the fill is
            // hidden.
            Image progress = new Image(ninePatch){
                private float oldProgress;
                @Override
                public void act(float delta) {
                    super.act(delta);
                    float progress = GameManager.getInstance().getGameModel().getProgress() / 100.0f;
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
            // The initial visibility and width are set here because act() only reacts to a change
            // from oldProgress, which starts at 0, so a starting progress of 0 would never hide
            // the fill.
            if (GameManager.getInstance().getGameModel().getProgress() / 100.0f > 0) {
                progress.setVisible(true);
            } else {
                progress.setVisible(false);
            }
            progress.setSize((GameManager.getInstance().getGameModel().getProgress()
                    / 100.0f) * progressWidth, 2);
            progress.setPosition(progressBackground.getX(), progressBackground.getY());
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

            // set fresh grass bg
            TextureRegion bgTexture = atlas.findRegion("mine-bg");
            // The grass patch keeps 60 scaled units on each side and stretches only its middle
            // horizontally.
            NinePatch patch = new NinePatch(bgTexture, Common.realScaleToInt(60), Common.realScaleToInt(60), 0, 0);

            // scale the patch to the texture height
            float scale = 120.0f / bgTexture.getRegionHeight();
            patch.scale(scale, scale);

            bgImage = new Image(patch);
            bgImage.setTouchable(Touchable.disabled);
            bgImage.setSize(IdiotsGame.getWorldWidth(), 60);

            bgImage.setPosition(0, mapActor.getY());
            stage.addActor(bgImage);

            // add percent progress
            Label.LabelStyle style = new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor());
            // Shows progress as a whole percentage, redrawn only when the value changes; 42.6
            // renders as "43 %" and "%%" prints the literal percent sign.
            percentLabel = new NormalFontLabel(null, style, fontStage) {
                private float oldProgress = 0;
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

            percentLabel.setText(String.format(Locale.getDefault(), "%.0f %%",
                    GameManager.getInstance().getGameModel().getProgress()));

            // Zeroing the width before pack() lets the label shrink to its preferred size.
            percentLabel.setWidth(0);
            percentLabel.pack();
            percentLabel.setPosition(26, liftMount.getY() - percentLabel.getHeight());
            stage.addActor(percentLabel);

            bonusFontsGroup = new FontsGroup();

            Label.LabelStyle bonusStyle = new Label.LabelStyle(Common.getCustomSizeFont(22), Color.WHITE);
            TextureRegion textBackground = atlas.findRegion("mark-big-blue-bg");
            NinePatch textPatch = new NinePatch(textBackground,
                    Common.realScaleToInt(19), Common.realScaleToInt(19),
                    Common.realScaleToInt(1), Common.realScaleToInt(3));
            // Scales the blue mark so it is 32 scaled units tall.
            scale = Common.scale(32) / textBackground.getRegionHeight();
            textPatch.scale(scale, scale);
            bonusStyle.background = new NinePatchDrawable(textPatch);
            commonBonus = new Label(null, bonusStyle);
            commonBonus.setY(244);
            float dy = 20;
            float time = 1.6f;

            // Bounces the boost badge forever: 20 units up with an elastic ease and back down, 1.6
            // s each way, ending each 3.2 s cycle where it started.
            commonBonus.addAction(Actions.forever(Actions.sequence(
                    Actions.moveBy(0, dy, time, Interpolation.elasticOut),
                    Actions.moveBy(0, -dy, time, Interpolation.pow5)
            )));
            bonusFontsGroup.addActor(commonBonus);

            // set boosts
            updateCommonBoost();
            // update event
            GameManager.getInstance().getBoostsEvents()
                    .map((BoostPrise prise) -> (Object) null)
                    .mergeWith(GameManager.getInstance().getRubbyEvents())
                    .subscribe(value -> updateCommonBoost());

            stage.addActor(bonusFontsGroup);

            // make idiots
            makeIdiots();

            tutorialMessage = new Label("", new Label.LabelStyle(Common.getNormalFont(), Common.createColor(225, 229, 237)));
            // Centres the message by subtracting its unscaled width from the world width.
            tutorialMessage.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(tutorialMessage.getWidth()))/2, 280);
            fontGroup.addActor(tutorialMessage);
            updateTutorialMessage();

            GameManager.getInstance().getCollectorEvents()
                    .subscribe(collectorEvent -> updateTutorialMessage());

            chestGroup = new Group();

            FontsGroup chestFontsGroup = new FontsGroup();

            // One slot per configured chest, 65 units apart from x = 56: slot 0 at 56, slot 2 at
            // 186; all share a y 30 units above the map top minus 74.
            for (int i = 0; i < GameConfig.getInstance().getMaxChest(); i++) {
                float x = i * 65 + 56;
                float y = mapActor.getY() + mapActor.getHeight() + 30 - 74;
                final ChestActor chest = new ChestActor(i, assetManager, x, y);
                chest.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        boolean result = false;
                        Chest clickedChest = chest.getChest();

                        if (clickedChest != null) {
                            if (clickedChest.getState() == Chest.State.READY) {
                                GameManager.getInstance().activateChest(clickedChest);
                            } else {
                                if (chest == activeChestActor) {
                                    activeChestActor = null;
                                    // NONE reaches processBlackout, where hidePall closes the
                                    // chest popup and therefore reports something closed, so no
                                    // exit dialog follows.
                                    MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
                                } else { // otherwise this chest is not active
                                    activeChestActor = chest;
                                    MainScreenEvents.instance().getBlackouts().onNext(Blackout.CHESTS);
                                }
                                result = true;
                            }
                        }

                        return result;
                    }
                });
                chestGroup.addActor(chest);
            }

            blackJackPopup = new BlackJackPopupActor(assetManager);

            chestPopupActor = new ChestPopupActor(assetManager);

            // Adding order sets draw order: texts, then chests, then chest texts, with the top
            // panel above them all.
            stage.addActor(fontGroup);
            stage.addActor(chestGroup);
            stage.addActor(chestFontsGroup);
            stage.addActor(topPanelActor);

            // Subscribes only now, because processBlackout touches nearly every actor created
            // above.
            subscribeToBlackouts();

            // Sound for the money fly events subscribed just below.
            Sound energySound = Gdx.audio.newSound(Gdx.files.internal("music/energy.mp3"));

            // fly energy show. Also show progress fly
            MainScreenEvents.instance().getMoneyFlyEvents()
                    .subscribe(event -> {
                        int tutorialStep = GameManager.getInstance().getTutorialStep().ordinal();
                        Common.playSound(energySound);
                        createFlyEnergy(event);
                        if (tutorialStep >= Tutorial.PAPIGA_START.ordinal()) {
                            final Image progressIcon = progressFlyPool.obtain();
                            progressIcon.setPosition(event.coordinates.x, event.coordinates.y);
                            stage.addActor(progressIcon);
                            float moveTime = 0.6f;
                            float fadeTime = 0.6f;
                            progressIcon.addAction(Actions.sequence(
                                    Actions.fadeIn(0),
                                    Actions.moveTo(bird.getX() + (bird.getWidth() - progressIcon.getWidth())/2 - 10,
                                            bird.getY()+ bird.getHeight()/2 - 10, moveTime),
                                    Actions.fadeOut(fadeTime)
                            ));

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

            // update chests
            Observable<ChestEvent> chestEvents = GameManager.getInstance().getChestEvents()
                    .filter(chestEvent -> chestEvent.chest != null);

            chestEvents.filter(chestEvent -> chestEvent.chest.getState() == Chest.State.READY)
                    .subscribe(chestEvent -> hidePall());

            Sound getChestSound = Gdx.audio.newSound(Gdx.files.internal("music/get_chest.mp3"));
            chestEvents.filter(chestEvent -> chestEvent.chest.getState() == Chest.State.CLOSED)
                    .subscribe(chestEvent -> Common.playSound(getChestSound));

            Sound openChestSound = Gdx.audio.newSound(Gdx.files.internal("music/open_chest.mp3"));
            chestEvents.filter(chestEvent -> chestEvent.chest.getState() == Chest.State.OPENED)
                    .subscribe(chestEvent -> {
                        // The pall is moved to the top panel's z-index and a fresh
                        // OpeningChestActor is added on top of the stage to play the opening.
                        pall.setZIndex(topPanelActor.getZIndex());
                        Common.playSound(openChestSound);
                        final OpeningChestActor openingChestActor = new OpeningChestActor(assetManager);
                        stage.addActor(openingChestActor);
                        openingChestActor.openChest(chestEvent.chest);
                    });

            // A CLOSED chest whose event id is -1 raises the KICK_CHEST popup.
            GameManager.getInstance().getChestEvents()
                    .filter(chestEvent -> chestEvent.id == -1 &&
                            chestEvent.chest != null && chestEvent.chest.getState() == Chest.State.CLOSED)
                    .subscribe(chestEvent -> {
                        MainScreenEvents.instance().getBlackouts().onNext(Blackout.KICK_CHEST);
                    });


            // show request of notification
            GameManager.getInstance().getChestEvents()
                    .filter(chestEvent -> chestEvent.chest != null && chestEvent.chest.getState() == Chest.State.CLOSED)
                    .subscribe(chestEvent -> {
                        // On non-Android platforms a CLOSED chest can prompt a
                        // notification-permission tutorial screen when permission is not yet
                        // granted and the model says it is time; on Android only the request timer
                        // is reset.
                        if (Gdx.app.getType() != Application.ApplicationType.Android) {
                            GameModel gameModel = GameManager.getInstance().getGameModel();
                            if (!gameModel.isResolutionForNotification() && gameModel.shouldWeShowNotificationRequest()) {
                                TutorialScreen screen = new TutorialScreen(
                                        new TutorialEvent(Tutorial.NOTIFICATION_ABOUT_CHEST, false),
                                        assetManager, true);
                                stage.addActor(screen);
                            }

                        } else {
                            // if we on android we don't show message
                            GameManager.getInstance().getGameModel().resetNotificationRequestTimer();
                        }
                    });

            // refresh buy buttons on purchases and goods changes
            GameManager.getInstance().getCollectorEvents()
                    .filter(collectorEvent -> collectorEvent.event == Collector.Event.BUY)
                    .map(collectorEvent -> (Void) null)
                    .mergeWith(GameManager.getInstance().getGoodsEvents().map(goodsEvent -> (Void) null))
                    .subscribe(ignore -> refreshBuyButtons());

            // update buttons only by energy changes by goods
            GameManager.getInstance().getGoodsEvents()
                    .filter(goodsEvent -> goodsEvent.goods == GameManager.Goods.ENERGY)
                    .subscribe(ignore -> checkButtonsColors());

            // show +1 on purchase
            GameManager.getInstance().getCollectorEvents()
                    .filter(collectorEvent -> collectorEvent.event == Collector.Event.BUY)
                    .subscribe(collectorEvent -> buyIdiotsFlyEvent());

            // Events without a chest count toward the rating prompt while the game is unrated and
            // chests are still required; when openChestForRate returns true a rate event is sent,
            // which the rate subscription further down shows as a RateActor.
            GameManager.getInstance().getChestEvents().filter(chestEvent -> chestEvent.chest == null)
                    .subscribe(chestEvent -> {
                        if (!GameManager.getInstance().getGameModel().isAlreadyRated() &&
                                GameManager.getInstance().getGameModel().getNeedOpenChestsForRate() > 0) {
                            if (GameManager.getInstance().getGameModel().openChestForRate()) {
                                GameManager.getInstance().sendRateEvent();
                            }
                        }
                    });

            // The rubby sound plays only for true rubby events.
            rubbySound = Gdx.audio.newMusic(Gdx.files.internal("music/rubby.mp3"));
            GameManager.getInstance().getRubbyEvents()
                    .filter(value -> value)
                    .subscribe(ignore -> Common.playMusic(rubbySound));

            // While the scroll pane is being dragged, the info blocks hide and the finger hint
            // shows; on release the block is rebuilt for the selected element.
            MainScreenEvents.instance().getOverTouch().subscribe(overTouch -> {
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

            // Music events start the main music or stop both it and the rubby sound.
            GameManager.getInstance().getMusicEvents().subscribe(play ->  {
                if (play) {
                    Common.playMusic(music);
                } else {
                    Common.stopMusic(music);
                    Common.stopMusic(rubbySound);
                }
            });

            // Boost events trigger the explanation only when they belong to the selected
            // collector, matched by id.
            GameManager.getInstance().getCollectorEvents()
                    .filter(collectorEvent -> collectorEvent.event == Collector.Event.BOOST
                    && currentActor != null && currentActor.getCollector() != null
                    && currentActor.getCollector().getId() == collectorEvent.collector.getId())
                    .subscribe(collectorEvent -> showBoostActor());

            // tutorial events: update the view and show big tutorial screens
            GameManager.getInstance().getTutorialEvent().subscribe(tutorialEvent -> {
                // On Android the NOTIFICATION_ABOUT_CHEST step is completed at once by clearing
                // its actions and moving to the suspended quest; nothing is shown.
                if (Gdx.app.getType() == Application.ApplicationType.Android &&
                        tutorialEvent.getTutorial() == Tutorial.NOTIFICATION_ABOUT_CHEST) {
                    Tutorial suspendedQuest = GameManager.getInstance().getGameModel().getSuspendedQuest();
                    // set that tutorial is complete
                    GameManager.getInstance().getGameModel().getTutorialStep().setActions(null);
                    GameManager.getInstance().nextTutorialStep(suspendedQuest);
                } else {
                    updateTutorialView(tutorialEvent);
                    // A big tutorial screen is added one z-level above the top panel, and only
                    // when it differs from the last one shown.
                    if (tutorialEvent.isBigScreen() && lastShowedEvent != tutorialEvent.getTutorial()) {
                        lastShowedEvent = tutorialEvent.getTutorial();
                        int zIndex = topPanelActor.getZIndex() + 1;
                        TutorialScreen tutorialScreen = new TutorialScreen(tutorialEvent, assetManager);
                        stage.addActor(tutorialScreen);
                        tutorialScreen.setZIndex(zIndex);
                    }
                    startDraw = true;
                }
            });

            // Each rate event adds a new RateActor at the top panel's z-index.
            GameManager.getInstance().getRateEvent().subscribe(ignore -> {
                RateActor actor = new RateActor(assetManager);
                Common.showActor(actor);
                stage.addActor(actor);
                actor.setZIndex(topPanelActor.getZIndex());
            });

            // keep the scroll pane under the chests
            scrollPane.setZIndex(chestGroup.getZIndex() - 1);
        }
    }

    /**
     * Runs on the render thread, deferred there by subscribeToBlackouts. It first cancels any pall
     * fade in progress, then each case either handles itself and returns without a pall, or picks
     * a targetActor. The shared tail puts the black pall at the target's z-index, which leaves the
     * target directly above it, and fades the pall to 0.8 alpha over PALL_TIME. Every Blackout
     * constant needs a case, because the default throws.
     */
    private void processBlackout(Blackout blackout) {
        Actor targetActor;

        // A pall still running a fade (usually removePall's alpha-then-remove) is stopped and
        // detached so that sequence cannot remove it after it is shown again.
        if (pall.hasActions()) {
            pall.clearActions();
            pall.remove();
        }

        switch (blackout) {
            case NONE: {
                // NONE is the generic close request: if hidePall finds nothing open, the platform
                // exit dialog is shown with the texts loaded in show().
                if (!hidePall()) {
                    CoreManager.instance().getPlatformConnector().exit(exitStrings);
                }
                return;
            }

            case WAIT:
                return;

            case WHITE:
                // WHITE only swaps the pall's drawable without adding it; the shared tail resets
                // it to black for the next popup.
                pall.setDrawable(new TextureRegionDrawable(new TextureRegion(Common.getTexture(Color.WHITE))));
                return;

            case CHESTS:
                // The chest popup lives inside chestGroup, fades in over 0.1 s and reads the
                // active chest; the pall goes under the whole chest group.
                chestGroup.addActor(chestPopupActor);
                chestPopupActor.addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(0.1f)));
                chestPopupActor.updateByChest(activeChestActor);
                targetActor = chestGroup;
                break;

            case FULL:
                // FULL dims everything beneath the top panel.
                targetActor = topPanelActor;
                break;

            case KICK_CHEST:
                // The original z-indices of the pull group and actor are stored in their user
                // objects only once, so a repeated KICK_CHEST keeps the true originals; hidePopups
                // restores and clears them.
                if (chestPull.getUserObject() == null) {
                    chestPull.setUserObject(chestPull.getZIndex());
                }
                // The pull group is raised just under the top panel and the pull actor just under
                // that, so the pall placed at the pull actor's index dims the rest of the scene.
                chestPull.setZIndex(topPanelActor.getZIndex() - 1);


                if (chestPullActor.getUserObject() == null) {
                    chestPullActor.setUserObject(chestPullActor.getZIndex());
                }
                chestPullActor.setZIndex(chestPull.getZIndex() - 1);
                chestPullActor.setTopPadding(40);
                stage.addActor(chestPopupActor);
                chestPopupActor.setZIndex(topPanelActor.getZIndex());
                chestPopupActor.addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(0.1f)));
                chestPopupActor.updateWithNextChest(GameManager.getInstance().getGameModel().getNextChest(), chestPullActor);
                targetActor = chestPullActor;
                // From now until hidePall, taps on the pall emit BLOCK instead of closing this
                // popup.
                blockPopUps = true;
                break;

            case BLACKJACK_OPEN:
                stage.addActor(blackJackPopup);
                blackJackPopup.setZIndex(topPanelActor.getZIndex());
                blackJackPopup.show();
                targetActor = blackJackPopup;
                break;

            case TRAVEL:
                // The travel popup opens only while the aircat is visible; otherwise the request
                // is ignored and no pall appears.
                if (aircat.isVisible()) {
                    travelActor.show();
                    Common.showActor(travelActor);
                    stage.addActor(travelActor);
                    travelActor.setZIndex(topPanelActor.getZIndex());
                    targetActor = travelActor;
                } else {
                    return;
                }
                break;

            case BUY_ENERGY_FOR_DRUGS:
                // The rebuy popup is available only from the GO_TO_TRACK tutorial step on.
                if (GameManager.getInstance().getTutorialStep().ordinal() >= Tutorial.GO_TO_TRACK.ordinal()) {
                    Common.showActor(rebuyActor);
                    stage.addActor(rebuyActor);
                    rebuyActor.setZIndex(topPanelActor.getZIndex());
                    targetActor = rebuyActor;
                } else {
                    return;
                }
                break;

            case OPEN_SHOP:
                // Closes whatever is open before showing the shop; during GO_TO_TRACK the top
                // panel hint follows 0.25 s later.
                hidePall();
                Common.showActor(shopActor);
                stage.addActor(shopActor);
                shopActor.setZIndex(topPanelActor.getZIndex());
                targetActor = shopActor;
                if (GameManager.getInstance().getTutorialStep().ordinal() == Tutorial.GO_TO_TRACK.ordinal()) {
                    com.badlogic.gdx.utils.Timer.schedule(new com.badlogic.gdx.utils.Timer.Task() {
                        @Override
                        public void run() {
                            topPanelActor.showHint();
                        }
                    }, 0.25f);
                }
                break;

            case OPEN_DONATE:
                // A donate shop already showing is hidden and replaced by a new one built from
                // this blackout; no pall is used.
                if (donateActor != null) {
                    Common.hideActor(donateActor);
                }
                donateActor = new DonateShopActor(assetManager, blackout);
                Common.showActor(donateActor);
                stage.addActor(donateActor);
                donateActor.setZIndex(topPanelActor.getZIndex());
                return;  // we don't use pall

            case OPEN_LUCKY:
                luckyActor = new LuckyActor(assetManager);
                Common.showActor(luckyActor);
                stage.addActor(luckyActor);
                luckyActor.setZIndex(topPanelActor.getZIndex());
                targetActor = luckyActor;
                break;

            case TIME_WASTE:
                // The blackout value is read as a long for the time-waste actor, which fades in
                // over 0.3 s. It is not stored in a field, so hidePopups does not close it.
                TimeWasteActor wasteActor = new TimeWasteActor(assetManager, blackout.getValue().longValue());
                stage.addActor(wasteActor);
                wasteActor.addAction(Actions.fadeOut(0));
                wasteActor.addAction(Actions.fadeIn(0.3f));
                wasteActor.startRotation();
                return;

            case OFFLINE_BONUS:
                // Blackout handling stops until the bonus actor's close callback resubscribes, so
                // blackouts emitted while it is open are not handled by this screen; the WAIT sent
                // here is already outside that subscription.
                unsubscribeFromBlackouts();
                MainScreenEvents.instance().getBlackouts().onNext(Blackout.WAIT);
                bonusActor = new OfflineBonusActor(assetManager, blackout.getValue());
                bonusActor.setCloseCallback(value -> subscribeToBlackouts());
                stage.addActor(bonusActor);
                Common.showActor(bonusActor);
                return; // we don't use pall

            case HIDE_PALL:
                // Fades the pall out without closing any popup.
                removePall();
                return;


            case CHEST_THROWING:
                // A zero reward is ignored; otherwise other popups close first and the reward
                // actor is shown.
                if (blackout.getValue().compareTo(BigInteger.ZERO) != 0) {
                    hidePall();
                    rewardActor = new ChestThrowingRewardActor(assetManager, blackout.getValue());
                    stage.addActor(rewardActor);
                    targetActor = rewardActor;
                } else {
                    return;
                }

                break;

            case OTHER_GAMES:
                // Any previous other-games actor is handed back to the manager before a new
                // full-screen one is generated; the pall goes under the top panel.
                if (otherGamesActor != null) {
                    BlackbearsGamesManager.getInstance().returnActor(otherGamesActor);
                }
                otherGamesActor = BlackbearsGamesManager.getInstance().generateActor();
                otherGamesActor.setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight());
                stage.addActor(otherGamesActor);
                Common.showActor(otherGamesActor);
                targetActor = topPanelActor;
                // A 50-unit-high strip holds a centred "×" button at y = -10 that closes the
                // other-games view through hideOtherGames.
                closeButtonGroup = new OtherGamesFontsGroup(this);
                closeButtonGroup.setSize(IdiotsGame.getWorldWidth(), 50);
                stage.addActor(closeButtonGroup);

                TextureRegion texture = assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                        .findRegion("button-gray-38h-bg");
                NinePatch closePatch = new NinePatch(texture,
                        Common.realScaleToInt(16), Common.realScaleToInt(16),
                        Common.realScaleToInt(6), Common.realScaleToInt(18));

                Label.LabelStyle closeStyle = new Label.LabelStyle(Common.getLargeFont(), Color.WHITE);
                closeStyle.background = new NinePatchDrawable(closePatch);
                Label closeButtonActor = new Label("×", closeStyle);
                closeButtonActor.setAlignment(Align.center);
                closeButtonActor.setSize(Common.scale(80), Common.scale(60));
                closeButtonActor.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(closeButtonActor.getWidth()))/2, -10);
                closeButtonGroup.addActor(closeButtonActor);

                closeButtonActor.addListener(new ButtonInputListener(closeButtonActor) {
                    @Override
                    public void action() {
                        hideOtherGames();
                    }
                });
                break;

            case VK_REWARD_ALERT:
                vkRewardActor = new VkRewardActor(assetManager, blackout.getValue());
                Common.showActor(vkRewardActor);
                stage.addActor(vkRewardActor);
                vkRewardActor.setZIndex(topPanelActor.getZIndex());
                targetActor = vkRewardActor;
                break;

            default:
                throw new RuntimeException("We should cover all possibly blackouts.");
        }

        // The target must already be on the stage for its z-index to place the pall; this is
        // checked only when assertions are enabled.
        assert targetActor.getStage() != null;
        pall.clearActions();
        // Every pall use starts black, undoing a previous WHITE, and is re-added so it can take
        // the target's index.
        pall.setDrawable(new TextureRegionDrawable(new TextureRegion(Common.getTexture(Color.BLACK))));
        pall.remove();
        stage.addActor(pall);
        pall.setZIndex(targetActor.getZIndex());
        pall.addAction(Actions.alpha(0.8f, PALL_TIME));
    }

    /**
     * Fades out the other-games view and its close strip, then emits NONE, whose hidePopups may
     * already have returned the actor and removed the strip; the delayed cleanup therefore checks
     * both for null and runs only once the hide animation has finished.
     */
    final void hideOtherGames() {
        Common.hideActor(otherGamesActor);
        Common.hideActor(closeButtonGroup);
        MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
        com.badlogic.gdx.utils.Timer.schedule(new com.badlogic.gdx.utils.Timer.Task() {
            @Override
            public void run() {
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

    // event handlers

    public void createFlyEnergy(MoneyFlyEvent event) {

        // Icon count grows with the amount: below 1000 gives 2, below 1500 gives 3, below 2000
        // gives 5, and 2000 or more gives 8; 1200, for example, launches 3 icons.
        int count = 8;
        if (event.value.compareTo(BigInteger.valueOf(1000)) < 0) {
            count = 2;
        } else if (event.value.compareTo(BigInteger.valueOf(1500)) < 0){
            count = 3;
        } else if (event.value.compareTo(BigInteger.valueOf(2000)) < 0){
            count = 5;
        }

        for (int i = 0; i < count; i ++) {
            final Image energy = energyFlyPool.obtain();
            // Each icon scatters to a random point up to 60 units left or below and 59 right or
            // above of the event point (nextInt(120) yields 0 to 119).
            float x = event.coordinates.x - 60 + random.nextInt(120);
            float y = event.coordinates.y - 60 + random.nextInt(120);
            energy.setPosition(event.coordinates.x, event.coordinates.y);
            stage.addActor(energy);
            // Icons start hidden at the event point and are revealed one by one, 0.1 s apart.
            energy.setVisible(false);

            float delayTime = i * 0.1f;
            float firstMoveTime = 0.2f;
            // After the 0.2 s scatter the icon drops 12 units over 0.4 to 0.8 s, then flies to the
            // top-right corner over 0.4 to 0.6 s.
            float moveDownTime = 0.4f + random.nextFloat() * 0.4f;
            float moveTime = 0.4f + random.nextFloat() * 0.2f;

            energy.addAction(Actions.sequence(
                    Actions.delay(delayTime),
                    Actions.visible(true),
                    Actions.moveTo(x, y, firstMoveTime),
                    Actions.moveBy(0, -12, moveDownTime, Interpolation.pow2In),
                    Actions.moveTo(IdiotsGame.getWorldWidth() - 35, IdiotsGame.getWorldHeight() - 30, moveTime, Interpolation.pow2In)
            ));

            // The icon is freed once its whole sequence ends; icon 2, for example, is freed
            // between 0.2 + 0.2 + 0.4 + 0.4 = 1.2 s and 0.2 + 0.2 + 0.8 + 0.6 = 1.8 s after
            // launch.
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
     * Fades the pall to transparent, then detaches it; processBlackout cancels this sequence when
     * a new popup arrives mid-fade.
     */
    public void removePall() {
        pall.addAction(Actions.sequence(
                Actions.alpha(0, PALL_TIME),
                Actions.removeActor()));
    }

    /**
     * The message is shown only in the COLLECT_ENERGY step and is driven by the first collector:
     * it says to collect once that collector is full or holds a value, and to wait otherwise. The
     * text is recentred and the fonts group repositioned after each change.
     */
    public void updateTutorialMessage() {
        int tutorialStep = GameManager.getInstance().getTutorialStep().ordinal();
        if (tutorialStep == Tutorial.COLLECT_ENERGY.ordinal()) {
            tutorialMessage.setVisible(true);
            Collector collector = collectorActors.get(0).getCollector();

            if (collector.isFull() || collector.hasValue()) {
                tutorialMessage.setText(bundle.get("collectEnergy"));
            } else {
                tutorialMessage.setText(bundle.get("waitForTraining"));
            }
            tutorialMessage.pack();
            Common.setXForFontsActor(tutorialMessage, (IdiotsGame.getWorldWidth() - Common.unscale(tutorialMessage.getWidth()))/2);
            fontGroup.recalculateChildrenPositions();
        } else {
            tutorialMessage.setVisible(false);
        }
    }

    /**
     * Shows the boost explanation for the selected collector, positioned from the delimiter and
     * placed one z-level under the scroll pane; it relies on currentActor having a collector,
     * which the BOOST subscription already checks.
     */
    public void showBoostActor() {
        BoostExplanationActor explanationActor = new BoostExplanationActor(assetManager,
                currentActor.getCollector(), delimiter.getY());
        stage.addActor(explanationActor);
        explanationActor.setZIndex(scrollPane.getZIndex() - 1);
    }

    public void updateCommonBoost() {
        // Shows the combined boost as a multiplier badge when it is above zero, e.g. 1.5 shows
        // "×1.5", then stores the new centred x in the badge's OriginActorValue and lets the fonts
        // group reposition it.
        float boost = GameManager.getInstance().computeBoosts(0);
        if (boost > 0) {
            commonBonus.setVisible(true);
            commonBonus.setText("×" + format.format(boost));
            commonBonus.pack();
            OriginActorValue value = (OriginActorValue) commonBonus.getUserObject();
            float x = (IdiotsGame.getWorldWidth() - Common.unscale(commonBonus.getWidth()))/2;
            commonBonus.setUserObject(value.x(x));
            bonusFontsGroup.recalculateChildrenPositions();
        } else {
            commonBonus.setVisible(false);
        }
    }

    /**
     * Energy price text is white when the player's energy covers the selected collector's item
     * price and gray otherwise; when the selection has no collector the colour stays as it was.
     */
    private void checkButtonsColors() {
        BigInteger neededPrice = null;
        if (currentActor != null && currentActor.getCollector() != null) {
            neededPrice = currentActor.getCollector().getItemPrice();
        }

        if (neededPrice != null) {
            if (GameManager.getInstance().getGameModel().getEnergy().compareTo(neededPrice) >= 0) {
                energyLabel.setColor(Color.WHITE);
            } else {
                energyLabel.setColor(Common.getGrayColor());
            }
        }
    }

    /**
     * Closes every popup currently open and undoes the KICK_CHEST z-order changes. The return
     * value, true when anything (including the top panel hint) was closed, decides whether NONE
     * shows the exit dialog instead.
     */
    private boolean hidePopups() {
        float alpha = 0.2f;
        activeChestActor = null;
        boolean result = topPanelActor.hideHint();

        if (chestPopupActor.getParent() != null) {
            chestPopupActor.addAction(Actions.sequence(Actions.alpha(0, alpha), Actions.removeActor()));
            result = true;
        }

        if (chestPull.getUserObject() != null) {
            // Restores the z-indices saved by KICK_CHEST and clears the saved values so the next
            // kick saves fresh ones.
            chestPull.setZIndex((int) chestPull.getUserObject());
            chestPull.setUserObject(null);
            result = true;
        }

        if (chestPullActor.getUserObject() != null) {
            chestPullActor.setZIndex((int) chestPullActor.getUserObject());
            chestPullActor.setUserObject(null);
            chestPullActor.setTopPadding(0);
            result = true;
        }

        if (blackJackPopup.getParent() != null) {
            blackJackPopup.remove();
            result = true;
        }

        // Closing the travel popup also refreshes the collector list through updateIdiots.
        if (travelActor.getParent() != null) {
            Common.hideActor(travelActor);
            updateIdiots();
            result = true;
        }

        // Common.hideActor's boolean result counts as "closed something" for the rebuy and shop
        // popups, which are kept for reuse rather than nulled.
        result |= Common.hideActor(rebuyActor);

        result |= Common.hideActor(shopActor);

        if (luckyActor != null) {
            Common.hideActor(luckyActor);
            luckyActor = null;
            result = true;
        }

        if (donateActor != null) {
            Common.hideActor(donateActor);
            donateActor = null;
            result = true;
        }

        if (bonusActor != null) {
            Common.hideActor(bonusActor);
            bonusActor = null;
            result = true;
        }

        if (rewardActor != null) {
            rewardActor.remove();
            rewardActor = null;
            result = true;
        }

        if (otherGamesActor != null) {
            BlackbearsGamesManager.getInstance().returnActor(otherGamesActor);
            otherGamesActor = null;
            result = true;
        }

        if (closeButtonGroup != null) {
            closeButtonGroup.remove();
            closeButtonGroup = null;
            result = true;
        }

        if (vkRewardActor != null) {
            vkRewardActor.remove();
            vkRewardActor = null;
            result = true;
        }

        return result;
    }

    /**
     * Clears the pop-up block, fades out the pall and closes all popups, returning whether
     * anything was open.
     */
    private boolean hidePall() {
        blockPopUps = false;
        removePall();
        return hidePopups();
    }

    /**
     * Builds the aircat in the top-right corner under the panel, bobbing 5 units down over 2 s and
     * back over 1.5 s, with a brains button riding on it and an invisible tap area that opens the
     * TRAVEL popup.
     */
    public void makeAircat() {
        aircat = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("aircat"));
        aircat.setSize(125, 41);
        aircat.setPosition(IdiotsGame.getWorldWidth() - aircat.getWidth() - 34,
                topPanelActor.getY() - aircat.getHeight() - 5);
        stage.addActor(aircat);

        float yDif = 5.0f;

        aircat.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(0, -yDif, 2),
                Actions.moveBy(0, yDif, 1.5f))));


        TextureRegion brainTexture = assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("cur-get-brain-button");
        NinePatch patch = new NinePatch(brainTexture, Common.realScaleToInt(6), Common.realScaleToInt(26),
                Common.realScaleToInt(10), Common.realScaleToInt(10));
        // Scales the button background to 24 scaled units tall.
        float scale = Common.scale(24) / brainTexture.getRegionHeight();
        patch.scale(scale, scale);
        NinePatchDrawable drawable = new NinePatchDrawable(patch);
        BitmapFont font = Common.getSmallFont();
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(drawable, null, null, font);
        style.fontColor = Color.WHITE;
        // The button polls updateAircat once a second; timeToUpdate starts at 0, so the first
        // act() already updates it.
        additionalBrains = new TextButton(null, style) {
            private float timeToUpdate;
            @Override
            public void act(float delta) {
                super.act(delta);
                timeToUpdate -= delta;
                if (timeToUpdate > 0) {
                    return;
                }
                timeToUpdate = 1.0f;
                updateAircat();
            }
        };
        additionalBrains.setPosition(aircat.getX() + 41, aircat.getY() + 22);
        fontGroup.addActor(additionalBrains);

        updateAircat();

        // A purchase refreshes the brains value at once instead of waiting for the next poll.
        GameManager.getInstance().getCollectorEvents()
                .filter(collectorEvent -> collectorEvent.event == Collector.Event.BUY)
                .subscribe(collectorEvent -> updateAircat());

        // The tap area spans from yDif below the aircat to the top of the brains button, so taps
        // still land while the aircat bobs down.
        Actor tapableActor = new Actor();
        tapableActor.setSize(aircat.getWidth(),
                additionalBrains.getY() + Common.unscale(additionalBrains.getHeight()) - aircat.getY() + yDif);
        tapableActor.setPosition(aircat.getX(), aircat.getY() - yDif);
        stage.addActor(tapableActor);

        tapableActor.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                MainScreenEvents.instance().getBlackouts().onNext(Blackout.TRAVEL);
            }
        });
    }

    /**
     * The brains button appears only while canSacrifice is true; its text and size change only
     * when the brains value differs from lastBrains, and the height is forced back to 24 scaled
     * units after pack().
     */
    public void updateAircat() {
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

    /**
     * Builds the horizontal collector carousel and the info block beneath it. Collectors are added
     * in model order with the shop car inserted after the first one, so pane positions are 0 for
     * the first collector, 1 for the car and 2 for the second collector, which updateTutorialView
     * relies on. The discrete listener keeps currentActor in step with the selection.
     */
    public void makeIdiots() {
        int screenWidth = IdiotsGame.getWorldWidth();
        float scrollY = 110;
        carActor = new ShopCarActor(assetManager);
        carActor.setVisible(false);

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
        // Half the screen width of padding lets the first and last elements stop at the centre.
        scrollPane.setPadding(screenWidth / 2);
        scrollPane.setPaneHeight(400);
        scrollPane.setOutOfBorderPredicate(CollectorActor::haveMessage);
        scrollPane.setOverscroll(false, false);

        boolean shop = true;
        // add collector
        for (Collector collector : GameManager.getInstance().getGameModel().getCollectors()) {
            CollectorActor actor = new CollectorActor(assetManager, collector);
            actor.setVisible(false);

            collectorActors.add(actor);
            scrollPane.addElement(actor);
            actor.addListener(new ScrollToActorListener<>(scrollPane, actor));

            // the shop car goes right after the first collector
            if (shop) {
                scrollPane.addElement(carActor);
                carActor.addListener(new ActorGestureListener() {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button) {
                        super.tap(event, x, y, count, button);
                        if (currentActor == carActor) {
                            MainScreenEvents.instance().getBlackouts().onNext(Blackout.OPEN_SHOP);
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

        // update scroll and actors data
        updateIdiots();

        // show arrows when ready collectors are outside the screen
        Action1<CollectorEvent> checkOutsideCollectors = collectorEvent -> {
            // The pair's key and value say whether collectors needing attention lie off-screen to
            // the left or right; each pointer slides in to 4 units from its edge or out past it
            // over 0.2 s.
            Pair<Boolean, Boolean> result = scrollPane.checkOutsideActions();

            if (result.key) {
                leftIdiotsPointer.addAction(Actions.moveTo(4, leftIdiotsPointer.getY(), 0.2f));
            } else {
                leftIdiotsPointer.addAction(Actions.moveTo(-leftIdiotsPointer.getWidth(), leftIdiotsPointer.getY(), 0.2f));
            }
            if (result.value) {
                rightIdiotsPointer.addAction(Actions.moveTo(IdiotsGame.getWorldWidth() - 4, rightIdiotsPointer.getY(), 0.2f));
            } else {
                rightIdiotsPointer.addAction(Actions.moveTo(IdiotsGame.getWorldWidth() + rightIdiotsPointer.getWidth(), rightIdiotsPointer.getY(), 0.2f));
            }
        };

        GameManager.getInstance().getCollectorEvents()
                .filter(collectorEvent -> collectorEvent.event == Collector.Event.READY)
                .subscribe(checkOutsideCollectors);

        // control current element of the list
        scrollPane.setDiscreteListener(actor -> {
            currentActor = actor;

            // On the first selection the idiot block is laid out and the resting x of both buy
            // buttons is captured; later selections reuse these values.
            if (energyX < 0) {
                idiotBlock.recalculateChildrenPositions();
                idiotBlock.updateChildren();
                energyX = energyButton.getX();
                originEnergyX = energyX;
                drugsX = drugsButton.getX();
            }
            checkBlockStatus();
            // update only when scroll to handle
            checkOutsideCollectors.call(null);
        });

        scrollPane.setSize(screenWidth, 140);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(false, true);

        TextureRegion pointer = new TextureRegion(assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("pointer"));

        leftIdiotsPointer = new Image(pointer);
        leftIdiotsPointer.setSize(29, 28);
        leftIdiotsPointer.setPosition(-leftIdiotsPointer.getWidth(), 80);
        leftIdiotsPointer.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                // Finds the last collector before the selected one that holds a value and scrolls
                // to it; nothing happens if there is none.
                CollectorActor lastActor = null;
                for (CollectorActor collector : collectorActors) {
                    if (collector == currentActor) break;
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
        // Mirrored with a scale of -1, the right pointer draws to the left of its x, so x = world
        // width - 4 leaves it 4 units inside the edge.
        rightIdiotsPointer.setScale(-1, 1);
        rightIdiotsPointer.setSize(29, 28);
        rightIdiotsPointer.setPosition(IdiotsGame.getWorldWidth() + rightIdiotsPointer.getWidth(), 80);
        rightIdiotsPointer.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                // Finds the first collector after the selected one that holds a value and scrolls
                // to it.
                CollectorActor nextActor = null;
                boolean passedCurrent = false;
                for (CollectorActor collector : collectorActors) {
                    if (collector == currentActor) {
                        passedCurrent = true;
                        continue;
                    }
                    if (passedCurrent && collector.getCollector() != null && collector.getCollector().hasValue()) {
                        nextActor = collector;
                        break;
                    }
                }
                if (nextActor != null) {
                    int position = scrollPane.getPosition(nextActor);
                    scrollPane.scrollToPosition(position);
                }

            }
        });

        stage.addActor(leftIdiotsPointer);
        stage.addActor(rightIdiotsPointer);

        // The block is placed from 11 units above the pane's y, here 121.
        makeIdiotsBlock(scrollY + 11);

        // Added last so the carousel draws above the block; show() later moves it under the
        // chests.
        stage.addActor(scrollPane);
    }

    /**
     * Rebuilds the info block for the selected element, unless nothing is selected or the pane is
     * being dragged. The aircat gets a "more" button and the shop car a "come in" button, both
     * with progress hidden. A collector gets price buttons; with zero items its level badge fades
     * and the two buttons slide toward each other to close the gap.
     */
    final void checkBlockStatus() {
        if (currentActor != null && !scrollPane.isOverTouch()) {
            checkButtonsColors();
            drugsButton.setVisible(true);
            if (currentActor instanceof AircatActor) {
                collectorCount.addAction(Actions.fadeOut(0.2f));
                level.addAction(Actions.fadeOut(0.2f));
                energyButton.addAction(Actions.fadeOut(0.2f));
                drugsButton.addAction(Actions.fadeOut(0.2f));

                currentIdiotName.setVisible(false);
                aircatLabel.setVisible(true);
                aircatLabel.addAction(Actions.fadeIn(0.2f));

                commonButton.setVisible(true);
                commonButton.addAction(Actions.fadeIn(0.2f));

                commonButton.setWidth(Common.scale(160));
                Common.setXForFontsActor(commonButton, (IdiotsGame.getWorldWidth()
                        - Common.unscale(commonButton.getWidth()))/2);
                commonButton.setText(bundle.get("more"));
                idiotBlock.recalculateChildrenPositions();
                hideProgress();

            } else if (currentActor instanceof ShopCarActor) {
                collectorCount.addAction(Actions.fadeOut(0.2f));
                level.addAction(Actions.fadeOut(0.2f));
                drugsButton.addAction(Actions.fadeOut(0.2f));

                currentIdiotName.setVisible(true);
                currentIdiotName.setText(currentActor.getName());
                aircatLabel.setVisible(false);
                aircatLabel.addAction(Actions.fadeIn(0.2f));
                commonButton.addAction(Actions.fadeIn(0.2f));
                commonButton.setWidth(Common.scale(140));
                Common.setXForFontsActor(commonButton,  (IdiotsGame.getWorldWidth()
                        - Common.unscale(commonButton.getWidth()))/2);
                updateShopState();

                idiotBlock.recalculateChildrenPositions();
                hideProgress();
            } else {
                refreshBuyButtons();
                energyButton.addAction(Actions.fadeIn(0.2f));
                drugsButton.addAction(Actions.fadeIn(0.2f));
                currentIdiotName.setVisible(true);
                aircatLabel.setVisible(false);
                commonButton.setVisible(false);
                // The buttons move by half the count badge's width plus scale(2) minus 1 each way,
                // closing the space the hidden badge leaves.
                if(currentActor.getCollector().getItemsCount() == 0) {
                    hideProgress();
                    level.addAction(Actions.fadeOut(0.2f));
                    collectorCount.addAction(Actions.fadeOut(0.2f));

                    energyButton.addAction(Actions.moveTo(
                            energyX + collectorCount.getWidth() / 2 + Common.scale(2) - 1, energyButton.getY(), 0.2f));
                    drugsButton.addAction(Actions.moveTo(
                            drugsX - collectorCount.getWidth() / 2 - Common.scale(2) + 1, drugsButton.getY(), 0.2f));

                } else {
                    showProgress();
                    level.addAction(Actions.fadeIn(0.2f));
                    collectorCount.addAction(Actions.fadeIn(0.2f));
                    energyButton.addAction(Actions.moveTo(energyX, energyButton.getY(), 0.2f));
                    drugsButton.addAction(Actions.moveTo(drugsX, drugsButton.getY(), 0.2f));
                }

            }
        }
    }

    /**
     * Applies only to the shop car: the energy button fades and the common button reads "comeIn".
     */
    private void updateShopState() {
        if (currentActor instanceof ShopCarActor) {
            energyButton.addAction(Actions.fadeOut(0.2f));
            commonButton.setVisible(true);
            commonButton.setText(bundle.get("comeIn"));
        }
    }

    /**
     * Writes the selected collector's prices, counts, bonus progress and name into the info block,
     * and locks the drugs button before the GO_TO_TRACK step. The progress fill is percent × track
     * width with minWidth as the floor; a 0.01 percent on a 138-unit track gives 1.38, which is
     * raised to minWidth. A zero percent hides the fill.
     */
    private void refreshBuyButtons() {
        if (currentActor == null || currentActor.getCollector() == null) {
            return;
        }

        String text = Common.coolFormatString(currentActor.getCollector().getItemPrice());
        setEnergyPrice(text);
        drugsLabel.setText(Common.coolFormatString(currentActor.getCollector().getDrugsPrice(), true));
        // The drugs button takes at least 100 scaled units and grows to fit its text, matching the
        // energy button's height.
        drugsButton.setSize(Math.max(Common.scale(100), drugsButton.getPrefWidth()), energyButton.getHeight());
        progressText.setText(currentActor.getCollector().getItemsCount() + "/" + currentActor.getCollector().getNextBonusValue());
        collectorCount.setText(Long.toString(currentActor.getCollector().getItemsCount()));
        float percent = currentActor.getCollector().getBonusPercent();
        if (percent == 0) {
            buyProgress.setVisible(false);
        } else {
            float width = percent * buyProgressBackground.getWidth();
            if (width < minWidth) {
                width = minWidth;
            }
            buyProgress.setWidth(width);
            buyProgress.setVisible(true);
        }
        currentIdiotName.setText(currentActor.getName());
        // check tutorial
        int currentTutorialStep = GameManager.getInstance().getTutorialStep().ordinal();
        boolean enableDrugs = true;
        if (currentTutorialStep < Tutorial.GO_TO_TRACK.ordinal()) {
            enableDrugs = false;
        }
        if (enableDrugs) {
            drugsButton.addAction(Actions.fadeIn(0.2f));
        } else {
            drugsButton.setColor(new Color(1, 1, 1, 0.4f));
        }
        drugsButton.setLock(!enableDrugs);
        drugsButton.setTouchable(enableDrugs? Touchable.enabled : Touchable.disabled);

        boolean needVisible = true;

        if (currentTutorialStep < Tutorial.GO_TO_TRACK.ordinal()) {
            needVisible = false;
        }
        drugsButton.setColor(needVisible ? Color.WHITE : new Color(1, 1, 1, 0.4f));
        drugsButton.setTouchable(needVisible ? Touchable.enabled : Touchable.disabled);
        drugsButton.setLock(!needVisible);
    }

    /**
     * In the MOVE_JO step the price is replaced by the "move" text, which is why
     * updateTutorialView can pass null. The button grows to fit its text (at least 110 scaled
     * units) and shifts left by the growth so its right edge stays put: going from 110 to 130
     * moves it 20 units left. energyX is recomputed from originEnergyX the same way.
     */
    private void setEnergyPrice(String text) {
        int currentStep = GameManager.getInstance().getTutorialStep().ordinal();
        if (currentStep == Tutorial.MOVE_JO.ordinal()) {
            text = bundle.get("move");
        }
        energyLabel.setText(text);
        checkButtonsColors();
        float currentWidth = energyButton.getWidth();
        float currentHeight = energyButton.getHeight();
        float originWidth = Common.scale(110);
        energyButton.setSize(Math.max(originWidth, energyButton.getPrefWidth()), currentHeight);
        energyButton.setX((energyButton.getX() - (energyButton.getWidth() - currentWidth)));
        energyX = originEnergyX - (energyButton.getWidth() - originWidth);
    }

    /**
     * Lays out the info block under the carousel: a delimiter, the upgrade progress bar and the
     * name label in the same spot (only one shown at a time), then energy button, count badge with
     * level label and drugs button in one centred row, plus the aircat label, the common button
     * and the hidden swipe-finger hint.
     */
    private void makeIdiotsBlock(float scrollPaneY) {
        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);
        delimiter = new Image(atlas.findRegion("mine-about-line"));
        delimiter.setSize(182, 6);
        // The 182-unit delimiter is centred 20 units under the given y, e.g. 121 - 20 = 101.
        delimiter.setPosition((IdiotsGame.getWorldWidth() - delimiter.getWidth())/2, scrollPaneY - 20);
        stage.addActor(delimiter);

        idiotBlock = new FontsGroup();
        idiotBlock.setSize(IdiotsGame.getWorldWidth(), 65);
        stage.addActor(idiotBlock);
        progressGroup = new FontsGroup();
        stage.addActor(progressGroup);
        nameGroup = new FontsGroup();
        stage.addActor(nameGroup);


        TextureRegion textureRegion = atlas.findRegion("progress-unit-upgrade-bg");
        NinePatch patch = new NinePatch(textureRegion, Common.realScaleToInt(5),
                Common.realScaleToInt(5), Common.realScaleToInt(5), Common.realScaleToInt(5));
        buyProgressBackground = new Image(new NinePatchDrawable(patch));
        buyProgressBackground.setSize(Common.scale(138), Common.scale(18));
        buyProgressBackground.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(buyProgressBackground.getWidth()))/2,
                delimiter.getY() - 26);
        progressGroup.addActor(buyProgressBackground);

        textureRegion = atlas.findRegion("progress-unit-upgrade-fill");
        patch = new NinePatch(textureRegion, Common.realScaleToInt(3),
                Common.realScaleToInt(3), Common.realScaleToInt(3), Common.realScaleToInt(3));
        // The fill cannot be narrower than its two fixed side borders; refreshBuyButtons clamps to
        // this.
        minWidth = patch.getLeftWidth() + patch.getRightWidth();
        buyProgress = new Image(new NinePatchDrawable(patch));
        buyProgress.setSize(Common.scale(60), Common.scale(18));
        buyProgress.setPosition(buyProgressBackground.getX(), buyProgressBackground.getY());
        progressGroup.addActor(buyProgress);

        BitmapFont font = Common.getSmallFont();
        Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);

        // add progress text
        progressText = new Label(null, style);
        // Progress text and name share the track's centre; a zero width with centre alignment
        // makes them grow evenly from that point.
        progressText.setPosition(buyProgressBackground.getX() + Common.unscale(buyProgressBackground.getWidth()/2),
                buyProgressBackground.getY());
        progressText.setAlignment(Align.center);
        progressText.setWidth(0);
        progressText.pack();
        progressText.setHeight(buyProgressBackground.getHeight());

        progressGroup.addActor(progressText);

        // add name
        Label.LabelStyle nameStyle = new Label.LabelStyle(Common.getNormalFont(), Common.getBaseColor());
        currentIdiotName = new Label(null, nameStyle);
        currentIdiotName.setPosition(buyProgressBackground.getX() + Common.unscale(buyProgressBackground.getWidth()/2),
                buyProgressBackground.getY());
        currentIdiotName.setAlignment(Align.center);
        currentIdiotName.setWidth(0);
        currentIdiotName.pack();
        currentIdiotName.setHeight(buyProgressBackground.getHeight());

        nameGroup.addActor(currentIdiotName);

        // MAKE BUY ENERGY BUTTON

        TextureRegion bgTexture = atlas.findRegion("button-energy-38h-bg");
        NinePatch energyPatch = new NinePatch(bgTexture, Common.realScaleToInt(16), Common.realScaleToInt(16),
                Common.realScaleToInt(6), Common.realScaleToInt(18));

        Label.LabelStyle energyStyle = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);

        energyButton = new Table();

        energyButton.setSize(Common.scale(110), Common.scale(66));

        energyLabel = new Label(null, energyStyle);
        energyButton.setTouchable(Touchable.enabled);
        energyButton.addListener(new BuyIdiotButtonListener(this, energyButton, true));
        energyLabel.setAlignment(Align.right);

        // Price text is right-aligned against a 24-unit energy icon, each with 9 scaled units of
        // padding.
        energyButton.add(energyLabel).expand().right().padRight(Common.scale(9)).padLeft(Common.scale(3));
        Image energyIcon = new Image(atlas.findRegion("cur-energy"));
        energyButton.add(energyIcon).width(Common.scale(24)).height(Common.scale(24)).padRight(Common.scale(9));
        energyButton.setBackground(new NinePatchDrawable(energyPatch));
        // The energy button sits its full unscaled height plus 5 units below the name.
        energyButton.setY(currentIdiotName.getY() - Common.unscale(energyButton.getHeight()) - 5);


        float padding = Common.unscale(Common.realScale(12));
        Color yellow = Common.createColor(255, 230, 108);
        Label.LabelStyle collectorCountStyle = new Label.LabelStyle(Common.getNormalFont(), Color.BLACK);
        collectorCountStyle.background = new TextureRegionDrawable(new TextureRegion(Common.getTexture(yellow)));
        collectorCount = new Label(null, collectorCountStyle);
        collectorCount.setSize(Common.scale(43), Common.scale(38));
        collectorCount.setAlignment(Align.center);
        // The yellow count badge overlaps the energy button's right edge by the padding minus 2
        // units and is aligned near its top.
        collectorCount.setPosition(energyButton.getX() + Common.unscale(energyButton.getWidth()) - padding + 2,
                energyButton.getY() + Common.unscale(energyButton.getHeight()) - Common.unscale(collectorCount.getHeight())
                        - Common.unscale(Common.realScaleToInt(6)));

        Label.LabelStyle levelStyle = new Label.LabelStyle(Common.getSmallFont(), yellow);
        level = new Label(bundle.get("level"), levelStyle);
        level.setWidth(0);
        level.setAlignment(Align.center);
        level.setPosition(collectorCount.getX() + Common.unscale(collectorCount.getWidth()/2),
                collectorCount.getY() - Common.unscale(level.getHeight()));


        // BUY DRUGS BUTTON

        bgTexture = atlas.findRegion("button-drugs-38h-bg");
        NinePatch drugsPatch = new NinePatch(bgTexture, Common.realScaleToInt(16), Common.realScaleToInt(16),
                Common.realScaleToInt(6), Common.realScaleToInt(18));

        Label.LabelStyle drugsStyle = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);

        drugsButton = new LockableTable();

        drugsButton.setSize(energyButton.getWidth(), energyButton.getHeight());

        drugsLabel = new Label(null, drugsStyle);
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
        drugsButton.setBackground(new NinePatchDrawable(drugsPatch));
        // The drugs button starts where the badge ends, overlapping it the same way.
        drugsButton.setPosition(collectorCount.getX() + Common.unscale(collectorCount.getWidth()) - padding + 2,
                energyButton.getY());
        // The row spans from the energy button's left edge to the drugs button's right edge; the
        // shift diff moves energy button, badge, level label and drugs button together so the row
        // is centred in the world width.
        float width = drugsButton.getX() + Common.unscale(drugsButton.getWidth()) - energyButton.getX();

        float newX = (IdiotsGame.getWorldWidth() - width)/2;
        float diff = newX - energyButton.getX();

        energyButton.setX(energyButton.getX() + diff);
        drugsButton.setX(drugsButton.getX() + diff);

        collectorCount.setX(collectorCount.getX() + diff);

        level.setX(level.getX() + diff);

        // add units to idiots block
        idiotBlock.addActor(collectorCount);
        idiotBlock.addActor(level);
        idiotBlock.addActor(drugsButton);

        idiotBlock.addActor(energyButton);

        Label.LabelStyle aircatStyle = new Label.LabelStyle(Common.getSmallFont(), Common.createColor(156, 164, 168));
        aircatLabel = new Label(bundle.get("releaseIdiots"), aircatStyle);
        aircatLabel.setPosition(currentIdiotName.getX(), currentIdiotName.getY() - 5);
        aircatLabel.setWidth(0);
        aircatLabel.setAlignment(Align.center);
        aircatLabel.setVisible(false);
        fontGroup.addActor(aircatLabel);

        // make common button
        bgTexture = atlas.findRegion("button-yellow-38h-bg");
        NinePatch commonPatch = new NinePatch(bgTexture, Common.realScaleToInt(16), Common.realScaleToInt(16),
                Common.realScaleToInt(6), Common.realScaleToInt(18));

        Label.LabelStyle commonStyle = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
        commonStyle.background = new NinePatchDrawable(commonPatch);

        commonButton = new Label(null, commonStyle);
        commonButton.setTouchable(Touchable.enabled);
        commonButton.setHeight(energyButton.getHeight());
        commonButton.setAlignment(Align.center);
        // The common button sits its own height below the aircat label.
        commonButton.setY(aircatLabel.getY() - Common.unscale(commonButton.getHeight()));

        commonButton.addListener(new ButtonInputListener(commonButton) {
            @Override
            public void action() {
                // The aircat's common button opens TRAVEL; any other element's opens the shop.
                if (currentActor instanceof AircatActor) {
                    MainScreenEvents.instance().getBlackouts().onNext(Blackout.TRAVEL);
                } else {
                    MainScreenEvents.instance().getBlackouts().onNext(Blackout.OPEN_SHOP);
                }
            }
        });

        idiotBlock.addActor(commonButton);

        fingerGroup = new Group();
        Image finger = new Image(atlas.findRegion("finger"));
        finger.setSize(61, 62);
        finger.setPosition((IdiotsGame.getWorldWidth() - finger.getWidth())/2, 29);
        float dx = 10;
        float time = 0.6f;
        // The finger swings 10 units right, 20 left and 10 right over 0.3 + 0.6 + 0.3 s, ending
        // each loop where it started.
        finger.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(dx, 0, time/2),
                Actions.moveBy(-2*dx, 0, time),
                Actions.moveBy(dx, 0, time/2)
        )));
        fingerGroup.addActor(finger);

        TextureRegion pointer = new TextureRegion(atlas.findRegion("pointer"));

        Image leftPointer = new Image(pointer);
        leftPointer.setSize(29, 28);
        leftPointer.setPosition(finger.getX() - leftPointer.getWidth() - 10,
                finger.getY() + (finger.getHeight() - leftPointer.getHeight())/2);
        fingerGroup.addActor(leftPointer);

        Image rightPointer = new Image(pointer);
        rightPointer.setScale(-1, 1);
        rightPointer.setSize(29, 28);
        rightPointer.setPosition(finger.getX() + finger.getWidth() + rightPointer.getWidth()  + 10,
                leftPointer.getY());
        fingerGroup.addActor(rightPointer);

        fingerGroup.setVisible(false);
        stage.addActor(fingerGroup);
    }

    /**
     * Buys an item for drugs for the selected collector. On success the progress bar shows, the
     * list refreshes and, if this was the collector's first item, the actor is revealed and the
     * block relaid out, because zero-item collectors use a different layout. On failure the donate
     * shop opens with the drugs price as its value. The collector's sound plays in both cases.
     */
    final void buyIdiotsForDrugs() {
        if (currentActor == null || currentActor.getCollector() == null) {
            return;
        }
        // Item ownership is read before the purchase so a first purchase can be told apart
        // afterwards.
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
            // we need open shop
            MainScreenEvents.instance().getBlackouts().onNext(Blackout.OPEN_DONATE
                    .setValue(currentActor.getCollector().getDrugsPrice().intValue()));
        }

        if (currentActor.getCollector() != null) {
            Common.playSound(Common.getIdiotSound(currentActor.getCollector().getId()));
        }

    }

    /**
     * Decides which carousel elements are visible. Before GET_SOFY only the first collector shows.
     * Afterwards every collector with items shows, plus the first one without items, and the rest
     * stay hidden: with A owned and B and C empty, A and B show and C hides. The car needs at
     * least one owned collector and GO_TO_TRACK; the aircat shows only when every collector has
     * items but not all are unlocked.
     */
    final void updateIdiots() {
        boolean carVisible = false;
        int tutorialStep = GameManager.getInstance().getTutorialStep().ordinal();
        if (tutorialStep < Tutorial.GET_SOFY.ordinal()) {
            collectorActors.get(0).setVisible(true);
            scrollPane.updateElementsWidth();
        } else {
            boolean allOpen = true;
            aircatActor.setVisible(false);
            int i = 0;
            for (CollectorActor actor : collectorActors) {
                Collector collector = actor.getCollector();
                actor.showActor();
                if (!collector.hasItems()) {
                    if (!allOpen) { // we need hide under tutorial
                        actor.setVisible(false);
                        continue;
                    } else {
                        actor.setVisible(true);
                        allOpen = false;
                    }
                } else {
                    i ++;
                    actor.setVisible(true);
                }
            }

            if (i > 0 && tutorialStep >= Tutorial.GO_TO_TRACK.ordinal()) {
                carVisible = true;
            }

            carActor.setVisible(carVisible);

            if (allOpen && !GameManager.getInstance().isAllIdiotsUnlock()) {
                aircatActor.setVisible(true);
                aircatActor.updateAircat();
            }
            // Widths are recomputed after visibility changes so the pane's positions match what is
            // shown.
            scrollPane.updateElementsWidth();
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // When the progress timer's act() returns a positive value, the progress bar gives way to
        // the name and the timer is stopped until showProgress restarts it.
        if (progressHideTimer.act(delta) > 0) {
            hideProgress();
            progressHideTimer.disable();
        }

        // Falling energy starts from the MAIN_STREET step; the clock event counts down only while
        // ads can be shown.
        if (GameManager.getInstance().getTutorialStep().ordinal() >= Tutorial.MAIN_STREET.ordinal()) {
            nextEnergyFlyEvent -= delta;
            if (nextEnergyFlyEvent < 0) {
                nextEnergyFlyEvent = ModelGenerator.getInstance().getNextFlyEvent();
                energyFlyEvent();
            }
        }


        if (GameManager.getInstance().canShowAds()) {
            nextTimeFlyEvent -= delta;
            if (nextTimeFlyEvent < 0) {
                nextTimeFlyEvent = ModelGenerator.getInstance().getNextTimeEvent();
                timeFlyEvent();
            }
        }
    }

    /**
     * Seconds until the next falling clock; show() seeds it with the configured start delay added.
     */
    private float nextTimeFlyEvent;

    /**
     * Drops a big energy from above the top edge over 10 s, drifting to a random x that keeps its
     * centre on screen and turning by a random angle within ±30 degrees; it is removed when the
     * fall ends. Tapping it awards a share of the current energy, floored at the configured
     * minimum, shows the amount rising and fading, and sends energy icons toward the counter.
     */
    private void energyFlyEvent() {
        float time = 10;
        float angle = 60;

        final BigEnergyActor actor = new BigEnergyActor(assetManager);
        ModelGenerator generator = ModelGenerator.getInstance();
        actor.setPosition(
                -IdiotsGame.getWorldWidth() + generator.getX() * 3,
                IdiotsGame.getWorldHeight());

        actor.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveBy(0, -IdiotsGame.getWorldHeight() - actor.getHeight(), time, Interpolation.fade),
                        Actions.moveBy(generator.nextFloatInRange(-actor.getWidth()/2,
                                IdiotsGame.getWorldWidth() - actor.getWidth()/2) - actor.getX(), 0, time, Interpolation.swing),
                        Actions.rotateBy(-angle/2 + random.nextFloat() * angle, time, Interpolation.bounce)),
                Actions.removeActor()));

        actor.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // The reward is the current energy times the fly reward percent, truncated to an
                // integer: 2000 energy at 0.05 gives 100, then raised to the configured minimum if
                // lower.
                BigInteger value = new BigDecimal(
                        GameManager.getInstance().getGameModel().getEnergy())
                        .multiply(BigDecimal.valueOf(GameConfig.getInstance().getFlyRewardPercent()))
                        .toBigInteger();

                value = value.max(GameConfig.getInstance().getMinFlyEnergyCount());

                Label.LabelStyle style = new Label.LabelStyle(Common.getCustomSizeFont(22), Color.WHITE);
                TextureRegion textBackground = assetManager.get(Common.getCurrentPack(),
                        TextureAtlas.class).findRegion("mark-big-blue-bg");
                NinePatch textPatch = new NinePatch(textBackground,
                        Common.realScaleToInt(19), Common.realScaleToInt(19),
                        Common.realScaleToInt(1), Common.realScaleToInt(3));
                float scale = Common.scale(32) / textBackground.getRegionHeight();
                textPatch.scale(scale, scale);
                style.background = new NinePatchDrawable(textPatch);
                Label price = new Label(Common.coolFormatString(value), style);
                FontsGroup fontsGroup = new FontsGroup();
                fontsGroup.setUseBatchColor(true);
                // The reward label is centred on the tap point in stage coordinates.
                Vector2 position = actor.localToStageCoordinates(new Vector2(x, y));
                position.x -= Common.unscale(price.getWidth())/2;
                position.y -= Common.unscale(price.getHeight())/2;

                price.setPosition(position.x, position.y);
                fontsGroup.addActor(price);

                float inTime = 1.0f;
                float outTime = 0.5f;

                // The label rises 30 units while fading in over 1 s, then 200 more while fading
                // out over 0.5 s, and finally removes itself along with its fonts group.
                price.addAction(Actions.sequence(
                        Actions.parallel(
                                Actions.fadeIn(inTime),
                                Actions.moveBy(0, 30, inTime, Interpolation.pow2Out)
                                ),
                        Actions.parallel(
                                Actions.fadeOut(outTime),
                                Actions.moveBy(0, 200, outTime, Interpolation.pow2Out)
                        ),
                        Actions.parallel(
                                Actions.removeActor(),
                                Actions.run(fontsGroup::remove)
                        )
                ));

                stage.addActor(fontsGroup);

                actor.addAction(Actions.sequence(
                        Actions.parallel(Actions.fadeOut(0.3f), Actions.moveBy(0, 30, 0.3f)),
                        Actions.removeActor()));
                // Energy is added before the icon flight starts, and the flight's icon count
                // depends on the awarded value.
                GameManager.getInstance().getGameModel().addEnergy(value);

                MainScreen.this.createFlyEnergy(new MoneyFlyEvent(position, value));
            }
        });
        stage.addActor(actor);
    }

    /**
     * Drops a 72-unit clock along the same randomised 10-second path as the energy bonus; tapping
     * it removes the clock and fades in a TimeEventActor over 0.3 s with the generator's time
     * value.
     */
    private void timeFlyEvent() {
        float time = 10;
        float angle = 60;

        final Image flyClock = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("timeshift-icon"));
        flyClock.setSize(72, 72);
        ModelGenerator generator = ModelGenerator.getInstance();
        flyClock.setPosition(
                -IdiotsGame.getWorldWidth() + generator.getX() * 3,
                IdiotsGame.getWorldHeight());

        flyClock.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveBy(0, -IdiotsGame.getWorldHeight() - flyClock.getHeight(), time, Interpolation.fade),
                        Actions.moveBy(generator.nextFloatInRange(-flyClock.getWidth()/2,
                                IdiotsGame.getWorldWidth() - flyClock.getWidth()/2) - flyClock.getX(), 0, time, Interpolation.swing),
                        Actions.rotateBy(-angle/2 + random.nextFloat() * angle, time, Interpolation.bounce)),
                Actions.removeActor()));

        flyClock.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                flyClock.remove();
                TimeEventActor timeEventActor = new TimeEventActor(assetManager, generator.getTimeEventValue());
                stage.addActor(timeEventActor);
                timeEventActor.addAction(Actions.fadeOut(0));
                timeEventActor.addAction(Actions.fadeIn(0.3f));
            }
        });
        stage.addActor(flyClock);
    }

    /**
     * Swaps the progress bar for the name and stops the hide timer; the null checks let it run
     * before makeIdiotsBlock has built the groups.
     */
    private void hideProgress() {
        if (progressGroup != null) {
            progressGroup.setVisible(false);
        }
        if (nameGroup != null) {
            nameGroup.setVisible(true);
        }
        if (progressHideTimer != null) {
            progressHideTimer.disable();
        }
    }

    /**
     * Shows the progress bar in place of the name and restarts the two-second timer after which
     * render hides it again.
     */
    final void showProgress() {
        progressGroup.setVisible(true);
        nameGroup.setVisible(false);
        progressHideTimer.reset();
    }

    /**
     * Flies a pooled "+1" badge on the font stage from below the bottom edge, horizontally centred
     * in screen pixels, up to 10 units above the energy button's original top in 0.3 s. It then
     * shoots up by the screen height while fading over 0.6 s and is freed 0.9 s after launch.
     */
    private void buyIdiotsFlyEvent() {
        Label up = oneUpPool.obtain();
        up.setPosition((Gdx.graphics.getWidth() - up.getWidth())/2,
                -up.getHeight());

        float energyY = ((OriginActorValue) energyButton.getUserObject()).y + energyButton.getHeight() + 10;

        float moveTime = 0.3f;
        float fadeTime = 0.6f;

        up.addAction(Actions.sequence(
                Actions.fadeIn(0f),
                Actions.moveTo(up.getX(), energyY, moveTime, Interpolation.pow5Out),
                Actions.parallel(
                    Actions.moveBy(0, Gdx.graphics.getHeight(), fadeTime, Interpolation.pow5In),
                    Actions.fadeOut(fadeTime, Interpolation.pow5In)
                )
        ));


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

    /**
     * Applies tutorial gating to the scene: chests, lift, percent and sky from GET_CHEST, the
     * aircat from AIRCAT_ON_FLY or whenever sacrifice is possible, map and grass from MAIN_STREET.
     * It also refreshes the list in GO_TO_TRACK and GET_SOFY and scrolls to the element each step
     * is about.
     */
    private void updateTutorialView(TutorialEvent tutorialEvent) {
        int tutorialStep = GameManager.getInstance().getTutorialStep().ordinal();

        boolean showChest = tutorialStep >= Tutorial.GET_CHEST.ordinal();
        chestGroup.setVisible(showChest);
        chestPull.setVisible(showChest);
        chestPullActor.setVisible(showChest);
        percentLabel.setVisible(showChest);
        backgroundSky.setVisible(showChest);

        aircat.setVisible(tutorialStep >= Tutorial.AIRCAT_ON_FLY.ordinal() ||
                GameManager.getInstance().canSacrifice());

        boolean mapVisible = tutorialStep >= Tutorial.MAIN_STREET.ordinal();
        mapActor.setVisible(mapVisible);
        bgImage.setVisible(mapVisible);


        if (tutorialStep == Tutorial.MOVE_JO.ordinal()) {
            setEnergyPrice(null);
        }

        if (tutorialStep == Tutorial.GO_TO_TRACK.ordinal() || tutorialStep == Tutorial.GET_SOFY.ordinal()) {
            updateIdiots();
            checkBlockStatus();
        }

        updateTutorialMessage();

        // Position 2 is the second collector, because the car occupies position 1.
        if (tutorialStep == Tutorial.GET_SOFY.ordinal()) {
            scrollPane.scrollToPosition(2);
        }

        // On the GO_TO_TRACK event the car at position 1 is centred, and the drugs button is
        // hidden once the scroll animation has had time to finish.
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

    /**
     * Each blackout is deferred with postRunnable, so processBlackout runs on the render thread
     * between frames whichever thread emitted it. A new subscriber replaces the field on each
     * call; unsubscribeFromBlackouts cancels only the one stored last.
     */
    private void subscribeToBlackouts() {
        blackoutSubscriber = Subscribers.create(blackout ->
                Gdx.app.postRunnable(() -> processBlackout(blackout)));
        MainScreenEvents.instance().getBlackouts().subscribe(blackoutSubscriber);
    }

    private void unsubscribeFromBlackouts() {
        blackoutSubscriber.unsubscribe();
    }
}
