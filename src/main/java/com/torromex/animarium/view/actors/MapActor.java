/*
 * Builds a horizontal map strip whose 800-unit-wide picture sits inside a ScrollPane, with
 * tappable items on it: bears, shop car, blackjack, lucky bonus, music switch, Rubby in a sleeping
 * or active state and, when its positions are set, a Vk actor. GameManager event streams switch
 * item visibility. Each scroll step and each Rubby state change pushes checkOutsideEvents, which
 * recomputes whether any tracked visible item lies off screen to the left or right and slides the
 * edge pointers in or out. Tapping a pointer scrolls to such an item. When the user is not
 * panning, draw drifts the map back and forth by itself.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.common.MapViewPositions;
import com.torromex.animarium.common.Timer;
import com.torromex.animarium.controller.CoreManager;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.events.AdsEvent;
import com.torromex.animarium.model.social.SocialNetworkType;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.ScrollAction;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * Карта с игровыми элементами
 */
public class MapActor extends Group {
    /**
     * Width the map picture is scaled to, and so the width of the scrolled content; draw also uses
     * it as the right limit of the drift.
     */
    private static final int WIDTH = 800;
    private static final String TAG = MapActor.class.getSimpleName();

    /**
     * Formats Rubby's remaining time as HH:mm:ss. The constructor sets its zone to GMT so a Date
     * built from a duration prints the duration itself, with no local offset added.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Items the edge pointers track, ordered by x so the pointer taps walk them from left to
     * right. The comparator truncates the x difference to int, so two actors less than one unit
     * apart compare equal and the second one is not added.
     */
    private Set<Actor> actionActor = new TreeSet<>((o1, o2) -> (int) (o1.getX() - o2.getX()));
    /**
     * Fires each time the pointers need rechecking; it is subscribed to checkOutScreenActions at
     * the start of the constructor.
     */
    private PublishSubject<Void> checkOutsideEvents = PublishSubject.create();

    /**
     * Paces rubbyTime: the label rewrites its text only on frames where this timer's act returns a
     * positive value.
     */
    private final Timer rubbyTimer = new Timer(1.0f);
    /**
     * Drift direction for draw: true moves the scroll position right, false moves it left.
     */
    private boolean direction = true;

    /**
     * Pause after user panning: while it runs, draw does not drift. scrollX resets it on panning
     * and act disables it once it reports a positive value.
     */
    private Timer withoutScroll = new Timer(3);

    private final Image baseImage;
    private final ScrollPane scrollPane;
    private final ShopCarActor carActor;

    private final Image leftMapPointer;
    private final Image rightMapPointer;

    private final SpineActor rubbyActive;
    private final SpineActor rubbySleep;

    private final Label rubbyTime;
    private final Label rubbyRock;

    private final Label buButton;
    private final Group buButtonFontsGroup;

    private final Label moreButton;
    private final Group moreButtonFontsGroup;

    private final Label rubbySleepLabel;

    private final LuckyPriseActor bonus;

    /**
     * Exists only when both Vk positions are set; setStage unsubscribes it when the actor leaves
     * the stage.
     */
    private Subscription vkUpdateSubscription;
    /**
     * Stays null when the Vk positions are absent, so checkVkState must only be reached from the
     * branch that creates it.
     */
    VkSocialActor vkActor;

    private MapViewPositions positions;
    private I18NBundle bundle;

    public MapActor(final AssetManager assetManager, final MapViewPositions positions) {
        setSize(IdiotsGame.getWorldWidth(), 190.0f);

        this.positions = positions;
        // картинка карты
        assetManager.load(Common.getCurrentImageFolder() + "map-bg.png", Texture.class);
        assetManager.load(Common.getCurrentImageFolder() + "map-mask.png", Texture.class);
        // Blocks until the two textures queued above are loaded, because they are fetched with get
        // further down. The bundle and atlas are not queued here, so they must already be loaded
        // or get throws.
        assetManager.finishLoading();
        bundle = assetManager.get("i18n/bundle", I18NBundle.class);

        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);

        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Starts the pause timer disabled so it does not block the drift from the beginning.
        withoutScroll.disable();

        checkOutsideEvents.subscribe(ignore -> checkOutScreenActions());

        Texture mapTexture = assetManager.get(Common.getCurrentImageFolder() + "map-bg.png", Texture.class);
        mapTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        baseImage = new Image(mapTexture);
        baseImage.setWidth(WIDTH);
        // The picture keeps its aspect ratio at 800 wide; for example, a 1600×400 texture gives
        // scale 0.5 and a height of 200.
        float scale = baseImage.getWidth() / mapTexture.getWidth();
        baseImage.setHeight(mapTexture.getHeight() * scale);

        // Aligns the picture's top edge with the top of this 190-high actor; a taller picture gets
        // a negative y and its bottom is cut off.
        baseImage.setY(getHeight() - baseImage.getHeight());

        // создаем группу в которой находится основная картинка карты и налагаем скролинг на неё.
        Group group = new Group();
        // The content group is as wide as the picture, so the scroll range runs from 0 to 800
        // minus the pane width.
        group.setSize(baseImage.getWidth(), getHeight());
        group.addActor(baseImage);

        // Holds every label and text button. It is added to group after the bear and rubbySleep,
        // so it draws above them, and before blackjack, car and rubbyActive, which draw above it.
        FontsGroup fontsGroup = new FontsGroup();
        fontsGroup.setSize(group.getWidth(), group.getHeight());

        // создаем скроллинг
        scrollPane = new ScrollPane(group) {
            // Runs whenever the horizontal scroll moves, whether from dragging, ScrollAction or
            // the drift. Only real panning restarts the 3-second pause, so programmatic scrolling
            // never stops the drift.
            @Override
            protected void scrollX(float pixelsX) {
                super.scrollX(pixelsX);
                checkOutsideEvents.onNext(null);
                carActor.updateRotate(pixelsX);
                if (isPanning()) {
                    withoutScroll.reset();
                }
            }
        };

        scrollPane.setFillParent(true);
        scrollPane.setOverscroll(false, false);
        // Horizontal scrolling stays enabled and vertical scrolling is turned off.
        scrollPane.setScrollingDisabled(false, true);
        addActor(scrollPane);

        // шторка, которая скрывает картинку карты.
        Image mask = new Image(assetManager.get(Common.getCurrentImageFolder() + "map-mask.png", Texture.class));
        mask.setSize(WIDTH, getHeight() - baseImage.getY());
        // Centres the 800-wide mask on the screen; with a world width of 480 its x is -(800-480)/2
        // = -160.
        mask.setPosition(-(mask.getWidth() - IdiotsGame.getWorldWidth()) / 2, baseImage.getY());
        mask.setTouchable(Touchable.disabled);
        addActor(mask);

        // мишки
        Image bear = new Image(atlas.findRegion("apps"));
        bear.setSize(124, 116);
        // Each positions pair holds an x in key and, in value, a y offset from the top-aligned
        // spot; the same pattern recurs below.
        bear.setPosition(positions.bears.key, getHeight() - bear.getHeight() + positions.bears.value);
        group.addActor(bear);
        Label otherGames = new Label(bundle.get("otherGames"), new Label.LabelStyle(Common.getSmallFont(), Common.createColor(156, 164, 168)));
        otherGames.setX(bear.getX() + 80f);
        otherGames.setY(bear.getY() + 4f);
        fontsGroup.addActor(otherGames);

        // машинка с кнопками магазина
        carActor = new ShopCarActor(assetManager);
        // Unlike the other items, the car's y does not subtract its own height.
        carActor.setPosition(positions.track.key, getHeight() + positions.track.value);
        carActor.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                MainScreenEvents.instance().getBlackouts().onNext(Blackout.OPEN_SHOP);
            }
        });

        // указатель на группу с анимашками(слева)
        TextureRegion pointer = new TextureRegion(atlas.findRegion("pointer"));
        // Starts just off the left edge at x = -29; checkOutScreenActions slides it in to x = 4
        // when a tracked item is hidden on the left.
        leftMapPointer = new Image(pointer);
        leftMapPointer.setSize(29, 28);
        leftMapPointer.setPosition(-leftMapPointer.getWidth(), 32);
        leftMapPointer.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                // Walks the items from the left and scrolls to the first visible one lying wholly
                // left of the view, with 10 units of margin, which is the leftmost such item
                // rather than the nearest.
                float scrollX = scrollPane.getScrollX();
                for (Actor actor : actionActor) {
                    if (actor.isVisible() && actor.getX() + actor.getWidth() < scrollX) {
                        scrollPane.addAction(new ScrollAction(actor.getX() - 10, 0.2f));
                        break;
                    }
                }

            }
        });
        addActor(leftMapPointer);

        // указатель на группу с анимашками(справа)
        rightMapPointer = new Image(pointer);
        // The negative x scale mirrors the arrow, so the image draws leftward from its x. At
        // worldWidth + 29 it covers worldWidth to worldWidth + 29, off screen; at worldWidth - 4
        // it shows inside the right edge.
        rightMapPointer.setScale(-1, 1);
        rightMapPointer.setSize(29, 28);
        rightMapPointer.setPosition(IdiotsGame.getWorldWidth() + rightMapPointer.getWidth(), 32);
        addActor(rightMapPointer);

        rightMapPointer.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                // Right edge of the view. For the first visible item past it, the target scroll
                // puts the item's right edge 10 units inside the view; with scrollX 100, pane 480
                // and an item at 650 that is 100 wide, the target is 650 + 100 - 480 + 10 = 280.
                float scrollX = scrollPane.getScrollX() + scrollPane.getWidth();
                for (Actor actor : actionActor) {
                    if (actor.isVisible() && actor.getX() > scrollX) {
                        scrollPane.addAction(new ScrollAction(actor.getX() + actor.getWidth() - scrollPane.getWidth() + 10, 0.2f));
                        break;
                    }
                }
            }
        });

        // руби в стадии РОК
        rubbyActive = new SpineActor("animations/rubby_act/16-1_.atlas", "animations/rubby_act/16-1_.json");
        rubbyActive.playAnimation("rock");
        rubbyActive.setSize(100, 80);
        rubbyActive.setPosition(positions.rubyActive.key, getHeight() - rubbyActive.getHeight() + positions.rubyActive.value);
        rubbyActive.setShift(positions.rubyActiveShift.key, positions.rubyActiveShift.value);

        // руби в спящем режиме
        rubbySleep = new SpineActor("animations/rubby_sleep/16-2_.atlas", "animations/rubby_sleep/16-2_.json");
        rubbySleep.playAnimation("sleep");
        rubbySleep.setSize(100, 80);
        rubbySleep.setPosition(positions.rubySleep.key, getHeight() - rubbySleep.getHeight() + positions.rubySleep.value);
        rubbySleep.setShift(positions.rubySleepShift.key, positions.rubySleepShift.value);
        group.addActor(rubbySleep);
        actionActor.add(rubbySleep);

        Label.LabelStyle style = new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor());
        TextureRegion region = atlas.findRegion("mark-yellow-bg");
        // The four numbers are the left, right, top and bottom stretch borders in pixels. The
        // patch is then scaled so the region's width maps to 54 scaled units; for example, a
        // 108-pixel region gives a factor of 0.5.
        NinePatch textbackground = new NinePatch(region,
                Common.realScaleToInt(10), Common.realScaleToInt(10),
                Common.realScaleToInt(1), Common.realScaleToInt(3)
        );
        float baseSize = Common.scale(54);
        float scaleImage = baseSize / region.getRegionWidth();
        textbackground.scale(scaleImage, scaleImage);
        style.background = new NinePatchDrawable(textbackground);

        // Created with no text; act fills it from the model's remaining Rubby time on each timer
        // tick, and pack resizes it to fit that text.
        rubbyTime = new Label(null, style) {
            @Override
            public void act(float delta) {
                super.act(delta);
                if (rubbyTimer.act(delta) > 0) {
                    float remains = GameManager.getInstance().getGameModel().getRubbyTime();
                    // The remaining time is in seconds and Date expects milliseconds; 90.5 seconds
                    // becomes 90500 ms and shows as 00:01:30.
                    setText(format.format(new Date((long) (remains * 1000))));
                    pack();
                }
            }
        };
        rubbyTime.setX(rubbyActive.getX() + positions.rubyTimer.key);
        rubbyTime.setY(rubbyActive.getY() + positions.rubyTimer.value);
        fontsGroup.addActor(rubbyTime);

        rubbyRock = new Label(bundle.get("rubbyAction"), new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor()));
        rubbyRock.setX(rubbyTime.getX());
        // Places the "rock" caption directly under the timer, converting the label's preferred
        // height back to unscaled units.
        rubbyRock.setY(rubbyTime.getY() - Common.unscale(rubbyRock.getPrefHeight()));
        fontsGroup.addActor(rubbyRock);

        int padding = Common.realScaleToInt(12);
        float buButtonWidth = Common.scale(24);
        float buButtonHeight = Common.realScaleToInt(6) + Common.realScaleToInt(20) + buButtonWidth;
        region = atlas.findRegion("button-yellow-28h-bg");
        // This nine-patch is shared by the styles of both the boo and prolong buttons.
        NinePatch background = new NinePatch(region, padding, padding, Common.realScaleToInt(6), Common.realScaleToInt(18));
        style = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
        style.background = new NinePatchDrawable(background);
        buButton = new Label(bundle.get("boo"), style);
        buButton.setSize(Common.scale(90), buButtonHeight);
        buButton.setAlignment(Align.center);

        buButtonFontsGroup = new Group();
        // Centres the button group horizontally under the sleeping Rubby, 30 units below its y.
        buButtonFontsGroup.setPosition(rubbySleep.getX() + (rubbySleep.getWidth() - Common.scale(2) - Common.unscale(buButton.getWidth())) / 2, rubbySleep.getY() - 30);
        buButtonFontsGroup.setSize(buButton.getWidth(), buButton.getHeight());
        // The centre origin makes the rotation below wiggle the button in place.
        buButtonFontsGroup.setOrigin(buButtonFontsGroup.getWidth() / 2, buButtonFontsGroup.getHeight() / 2);
        buButtonFontsGroup.addActor(buButton);
        fontsGroup.addActor(buButtonFontsGroup);

        // анимация для круглой кнопки
        float angle = 6f;
        float time = 0.06f;
        float delay = 0.4f;
        // Three cycles of +6°, -6° and back to 0°, each step 0.06 s (0.54 s in all), then a 0.4 s
        // rest, repeated forever.
        buButtonFontsGroup.addAction(Actions.forever(Actions.sequence(Actions.repeat(3, Actions.sequence(
                Actions.rotateTo(angle, time),
                Actions.rotateTo(-angle, time),
                Actions.rotateTo(0, time))),
                Actions.delay(delay)))
        );
        buButtonFontsGroup.addListener(new ButtonInputListener(buButton) {
            @Override
            public void action() {
                resetRuby();
            }
        });

        style = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
        style.background = new NinePatchDrawable(background);
        moreButton = new Label(bundle.get("prolong"), style);
        // Hidden at start; updateRubbyState and the ads subscription decide when it appears.
        moreButton.setVisible(false);
        moreButton.setSize(Common.scale(130), buButtonHeight);
        moreButton.setAlignment(Align.center);

        moreButtonFontsGroup = new Group();
        moreButtonFontsGroup.setVisible(false);
        // Sits under the rubbyRock caption, shifted 14 units to the left.
        moreButtonFontsGroup.setPosition(rubbyRock.getX() - 14, rubbyRock.getY() - Common.unscale(moreButton.getHeight()));
        moreButtonFontsGroup.setSize(moreButton.getWidth(), moreButton.getHeight());
        moreButtonFontsGroup.setOrigin(moreButtonFontsGroup.getWidth() / 2, moreButtonFontsGroup.getHeight() / 2);
        moreButtonFontsGroup.addActor(moreButton);
        fontsGroup.addActor(moreButtonFontsGroup);

        // анимация для круглой кнопки
        moreButtonFontsGroup.addAction(Actions.forever(Actions.sequence(Actions.repeat(3, Actions.sequence(
                Actions.rotateTo(angle, time),
                Actions.rotateTo(-angle, time),
                Actions.rotateTo(0, time))),
                Actions.delay(delay)))
        );
        moreButtonFontsGroup.addListener(new ButtonInputListener(moreButton) {
            @Override
            public void action() {
                resetRuby();
            }
        });

        // подпись для спящего Руби
        rubbySleepLabel = new Label(bundle.get("rubbySleep"), new Label.LabelStyle(Common.getSmallFont(), Common.createColor(156, 164, 168)));
        rubbySleepLabel.setPosition(rubbySleep.getX() + positions.rubySleepLabel.key, rubbySleep.getY() + positions.rubySleepLabel.value);
        fontsGroup.addActor(rubbySleepLabel);

        // bandit
        BlackJackActor blackJack = new BlackJackActor(assetManager, GameManager.getInstance().getGameModel().getBlackJackRemains()) {
            @Override
            public void act(float delta) {
                super.act(delta);
                if (setTimeRemains(GameManager.getInstance().getGameModel().getBlackJackRemains())) {
                    if (!actionActor.contains(this)) {
                        actionActor.add(this);
                    }
                } else {
                    if (actionActor.contains(this)) {
                        actionActor.remove(this);
                    }
                }
            }
        };
        blackJack.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                // Stops any action running on the whole map before the blackjack screen is
                // requested.
                MapActor.this.clearActions();
                MainScreenEvents.instance().getBlackouts().onNext(Blackout.BLACKJACK_OPEN);
            }
        });
        blackJack.setPosition(positions.bandit.key, getHeight() - blackJack.getHeight() + positions.bandit.value);
        blackJack.setTouchable(Touchable.enabled);

        // Adding order sets drawing and hit order: items added later draw on top and receive taps
        // first.
        group.addActor(fontsGroup);
        group.addActor(blackJack);
        group.addActor(carActor);
        group.addActor(rubbyActive);

        // overlap other actors on the map
        Actor bearPlaceholder = new Actor();
        bearPlaceholder.setSize(bear.getWidth(), bear.getHeight());
        bearPlaceholder.setPosition(bear.getX(), bear.getY());
        group.addActor(bearPlaceholder);

        bearPlaceholder.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                MainScreenEvents.instance().getBlackouts().onNext(Blackout.OTHER_GAMES);
            }
        });

        MusicSwitchActor musicSwitchActor = new MusicSwitchActor(assetManager);
        musicSwitchActor.setPosition(positions.music.key, getHeight() - musicSwitchActor.getHeight() + positions.music.value);
        group.addActor(musicSwitchActor);

        bonus = new LuckyPriseActor(assetManager);
        bonus.setPosition(positions.lucky.key, getHeight() - bonus.getHeight() + positions.lucky.value);
        group.addActor(bonus);
        // Tracked by the pointers only while visible, which updateBonusActor controls.
        actionActor.add(bonus);

        updateBonusActor();
        bonus.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                MainScreenEvents.instance().getBlackouts().onNext(Blackout.OPEN_LUCKY);
            }
        });
        GameManager.getInstance().getLuckyEvents().subscribe(ignore -> updateBonusActor());

        // Applies the current model state once, then follows the Rubby events for later changes.
        updateRubbyState(GameManager.getInstance().getGameModel().isRubbyRun());
        GameManager.getInstance().getRubbyEvents().subscribe(rubbyRun -> updateRubbyState(rubbyRun));

        // Ads becoming allowed shows the prolong button only while Rubby runs. Ads becoming
        // disallowed always hides it. When ads are allowed but Rubby sleeps, the visibility is
        // left as it is.
        GameManager.getInstance().getCanShowAdsEvents().subscribe(canShow -> {
            if (canShow && GameManager.getInstance().getGameModel().isRubbyRun()) {
                moreButton.setVisible(true);
                moreButtonFontsGroup.setVisible(true);
            }
            if (!canShow) {
                moreButton.setVisible(false);
                moreButtonFontsGroup.setVisible(false);
            }
        });

        // The Vk actor and its update subscription exist only when both activated and deactivated
        // positions are given.
        if (positions.vkActivate != null && positions.vkDiactivate != null) {
            vkUpdateSubscription = GameManager.getInstance().getVkUpdated().subscribe(ignore -> checkVkState());
            vkActor = new VkSocialActor(assetManager);

            checkVkState();

            vkActor.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // The callback rechecks the network type after the Vk flow, so the actor's
                    // state and position follow the result.
                    CoreManager.instance().openVkSocial(() -> {
                        checkVkState();
                    });
                }
            });
            group.addActor(vkActor);
        }
    }

    /**
     * Refreshes the Vk actor's energy text and state, then moves it. When not on Vk it sits at the
     * deactivated spot; on Vk it is centred horizontally on the activated x. Both spots are
     * top-aligned like the other items.
     */
    final void checkVkState() {
        boolean isVk = GameManager.getInstance().getGameModel().getNetworkType() == SocialNetworkType.Vk;
        vkActor.updateVkEnergyPercent(bundle);
        vkActor.setVkState(isVk);

        // апдейтнем позицию Вк Актера
        float x = positions.vkDiactivate.key;
        float y = getHeight() - vkActor.getHeight() + positions.vkDiactivate.value;
        if (isVk) {
            x = positions.vkActivate.key - vkActor.getWidth() * 0.5f;
            y = getHeight() - vkActor.getHeight() + positions.vkActivate.value;

        }
        vkActor.setPosition(x, y);
    }

    /**
     * The first reset resets Rubby directly and marks the model as shown. Every later reset
     * publishes an AdsEvent carrying the reset as its callback, so the reset runs only when the
     * ads side invokes it.
     */
    public void resetRuby() {
        if (GameManager.getInstance().getGameModel().isShowedRubby()) {
            AdsEvent adsEvent = new AdsEvent(() -> GameManager.getInstance().resetRubby());
            GameManager.getInstance().getAdsEvents().onNext(adsEvent);
        } else {
            GameManager.getInstance().getGameModel().setupShowedRubby();
            GameManager.getInstance().resetRubby();
        }
    }

    /**
     * Shows the bonus only while a lucky pack can be bought, then rechecks the pointers directly
     * because the tracked set's visible items changed.
     */
    public void updateBonusActor() {
        boolean canUse = GameManager.getInstance().canBuyLuckyPack();
        bonus.setVisible(canUse);
        checkOutScreenActions();
    }

    /**
     * Swaps the active group of timer, caption, active Rubby and prolong button against the
     * sleeping group of sleeping Rubby, its label and the boo button. A null argument throws when
     * it is unboxed.
     */
    final void updateRubbyState(Boolean rubbyRun) {
        rubbyTime.setVisible(rubbyRun);
        rubbyRock.setVisible(rubbyRun);
        rubbyActive.setVisible(rubbyRun);
        // When Rubby stops, the prolong button is always hidden; when Rubby starts, it is shown
        // only if ads can be shown.
        if (!rubbyRun || GameManager.getInstance().canShowAds()) {
            moreButton.setVisible(rubbyRun);
            moreButtonFontsGroup.setVisible(rubbyRun);
        }
        rubbySleep.setVisible(!rubbyRun);
        rubbySleepLabel.setVisible(!rubbyRun);
        buButton.setVisible(!rubbyRun);
        buButtonFontsGroup.setVisible(!rubbyRun);

        // rubbySleep is a tracked item and its visibility just changed, so the pointers must be
        // rechecked.
        checkOutsideEvents.onNext(null);
        if (rubbyRun) {
            // The timer restarts when Rubby runs and is disabled while Rubby sleeps, when the
            // timer label is hidden anyway.
            rubbyTimer.reset();
            rubbyTimer.makeNow();
        } else {
            rubbyTimer.disable();
        }
    }


    /**
     * The guard skips the check until the pointers exist, because checkOutsideEvents is subscribed
     * before they are built.
     */
    private void checkOutScreenActions() {
        if (leftMapPointer != null) {
            boolean leftStatus = false;
            boolean rightStatus = false;
            for (Actor actor : actionActor) {
                if (actor.isVisible()) {
                    float x = actor.getX();
                    // An item counts as hidden on the left when its right edge is left of the
                    // scroll position, and as hidden on the right when its left edge is past the
                    // view's right edge. Items that are partly visible count as neither; with
                    // scrollX 100, an item at 50 that is 40 wide (right edge 90) counts as left.
                    if (x + actor.getWidth() < scrollPane.getScrollX()) {
                        leftStatus = true;
                    }
                    if (x > scrollPane.getScrollX() + scrollPane.getWidth()) {
                        rightStatus = true;
                    }
                }
            }
            // Each pointer slides over 0.2 s either into view (4 units inside the edge) or just
            // outside it.
            if (leftStatus) {
                leftMapPointer.addAction(Actions.moveTo(4, leftMapPointer.getY(), 0.2f));
            } else {
                leftMapPointer.addAction(Actions.moveTo(-leftMapPointer.getWidth(), leftMapPointer.getY(), 0.2f));
            }
            if (rightStatus) {
                rightMapPointer.addAction(Actions.moveTo(IdiotsGame.getWorldWidth() - 4, rightMapPointer.getY(), 0.2f));
            } else {
                rightMapPointer.addAction(Actions.moveTo(IdiotsGame.getWorldWidth() + rightMapPointer.getWidth(), rightMapPointer.getY(), 0.2f));
            }
        }

    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Once the 3-second pause after panning ends, disabling the timer lets draw resume
        // drifting.
        if (withoutScroll.act(delta) > 0) {
            withoutScroll.disable();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!withoutScroll.isRun()) {
            // The drift speed is 30 units per second; at 60 frames per second that is 0.5 units
            // per frame.
            float delta = Gdx.graphics.getDeltaTime() * 30;
            float scrollValue = scrollPane.getScrollX();
            if (direction) {
                scrollValue += delta;
            } else {
                scrollValue -= delta;
            }
            // The pane clamps the value into its scroll range, while the reversal test below
            // checks the unclamped local value.
            scrollPane.setScrollX(scrollValue);
            // Reverses direction at either end of the scroll range. WIDTH is the width of the
            // scrolled map, so with a 480 wide actor the range is 0 to 320.
            if (scrollValue >= WIDTH - getWidth() || scrollValue <= 0) {
                direction = !direction;
            }
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);

        // A null stage means the actor was removed; dropping the Vk subscription then stops
        // checkVkState from being called on it.
        if (stage == null && vkUpdateSubscription != null) {
            vkUpdateSubscription.unsubscribe();
        }
    }
}
