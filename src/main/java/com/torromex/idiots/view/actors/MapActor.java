/*
 * Builds a 190-unit-high strip that scrolls sideways over an 800-unit-wide map and holds the shop
 * car, blackjack, lucky bonus, music switch, other-games link and the rubby sleep/active scene.
 * Visibility is driven by GameManager event streams for lucky packs, rubby state and ad
 * availability, and taps are turned into Blackout events sent to MainScreen. Scroll changes and
 * visibility updates feed checkOutsideEvents, which slides edge pointers in when a tracked visible
 * actor lies off screen; tapping a pointer scrolls to that actor. While the user is not panning,
 * draw moves the map slowly back and forth.
 */
package com.torromex.idiots.view.actors;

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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.idiots.IdiotsGame;
import com.torromex.idiots.common.Common;
import com.torromex.idiots.common.Timer;
import com.torromex.idiots.controller.GameManager;
import com.torromex.idiots.model.events.AdsEvent;
import com.torromex.idiots.view.ButtonInputListener;
import com.torromex.idiots.view.ScrollAction;
import com.torromex.idiots.view.events.Blackout;
import com.torromex.idiots.view.screens.MainScreen;
import com.torromex.idiots.view.widgets.FontsGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import rx.subjects.PublishSubject;

public class MapActor extends Group {
    private static final String TAG = MapActor.class.getSimpleName();
    /**
     * Width of the scrollable content in world units; draw also uses it to find the right turning
     * point of the automatic scroll.
     */
    private static final int WIDTH = 800;
    /**
     * Formats the rubby countdown; the constructor sets it to GMT so a duration turned into a Date
     * gets no local offset.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private final ScrollPane scrollPane;
    private final ShopCarActor carActor;
    private final Image baseImage;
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
    private final Image leftMapPointer;
    private final Image rightMapPointer;
    /**
     * Actors the edge pointers track, kept in ascending x order by the comparator, so pointer taps
     * scan from the leftmost actor rightward.
     */
    private Set<Actor> actionActor = new TreeSet<Actor>((first, second) -> (int) (first.getX() - second.getX()));
    /**
     * Signals that pointer visibility should be recomputed; the constructor subscribes it to
     * checkOutScreenActions.
     */
    private PublishSubject<Void> checkOutsideEvents = PublishSubject.create();
    /**
     * Paces rubbyTime's text refresh; it is disabled while rubby sleeps and restarted when it
     * runs.
     */
    private final Timer rubbyTimer = new Timer(1);

    /**
     * True while the automatic scroll moves right, false while it moves left.
     */
    private boolean direction = true;
    /**
     * Pause after a user pan; draw auto-scrolls only while this timer is not running, and act
     * disables it once it fires.
     */
    private Timer withoutScroll = new Timer(3);

    /**
     * Loads the two map textures synchronously with finishLoading, but reads the i18n bundle and
     * the current texture pack with get, so those must already be loaded in the AssetManager.
     */
    public MapActor(AssetManager assets) {
        setSize(IdiotsGame.getWorldWidth(), 190f);

        assets.load(Common.getCurrentImageFolder() + "map-bg.png", Texture.class);
        assets.load(Common.getCurrentImageFolder() + "map-mask.png", Texture.class);
        assets.finishLoading();

        final I18NBundle bundle = assets.get("i18n/bundle", I18NBundle.class);
        final TextureAtlas atlas = assets.get(Common.getCurrentPack(), TextureAtlas.class);

        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        withoutScroll.disable();
        // The subscription comes before the ScrollPane exists; checkOutScreenActions returns early
        // while leftMapPointer is still unassigned.
        checkOutsideEvents.subscribe(ignore -> checkOutScreenActions());

        final Texture mapBgImage = assets.get(Common.getCurrentImageFolder() + "map-bg.png", Texture.class);
        mapBgImage.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        baseImage = new Image(mapBgImage);
        baseImage.setWidth(WIDTH);
        // Keeps the background's aspect ratio at 800 units wide: a 1600x380 texture gives scale
        // 0.5 and height 190, so y = 190 - 190 = 0 and the image sits flush with the top.
        float scale = baseImage.getWidth() / mapBgImage.getWidth();
        baseImage.setHeight(mapBgImage.getHeight() * scale);
        baseImage.setY(getHeight() - baseImage.getHeight());

        final Group viewGroup = new Group();
        viewGroup.setSize(baseImage.getWidth(), getHeight());

        viewGroup.addActor(baseImage);

        final FontsGroup textViewGroup = new FontsGroup();
        textViewGroup.setSize(viewGroup.getWidth(), viewGroup.getHeight());

        scrollPane = new ScrollPane(viewGroup) {
            @Override
            protected void scrollX(float pixelsX) {
                // pixelsX is the pane's new horizontal scroll position, passed on to the car so it
                // can turn as the map moves.
                super.scrollX(pixelsX);
                checkOutsideEvents.onNext(null);
                carActor.updateRotate(pixelsX);
                // Only a user drag restarts the pause timer, so setScrollX calls from draw do not
                // stop the automatic scroll.
                if (isPanning()) {
                    withoutScroll.reset();
                }
            }
        };
        scrollPane.setFillParent(true);
        scrollPane.setOverscroll(false, false);
        // Horizontal scrolling only; overscroll is off so the view stops at the map edges.
        scrollPane.setScrollingDisabled(false, true);
        addActor(scrollPane);

        final Texture mapMaskImage = assets.get(Common.getCurrentImageFolder() + "map-mask.png", Texture.class);
        final Image maskImage = new Image(mapMaskImage);
        maskImage.setSize(WIDTH, getHeight() - baseImage.getY());
        // Centers the 800-wide mask over the screen: with a 480-wide world it starts at -(800 -
        // 480) / 2 = -160. It is added to this group rather than the scrolled content, so it stays
        // fixed, and it ignores touches so the map below stays tappable.
        maskImage.setPosition(-(maskImage.getWidth() - IdiotsGame.getWorldWidth()) / 2, baseImage.getY());
        maskImage.setTouchable(Touchable.disabled);

        addActor(maskImage);

        final Image otherGamesImage = new Image(atlas.findRegion("apps"));
        otherGamesImage.setSize(124, 116);
        otherGamesImage.setPosition(59, getHeight() - otherGamesImage.getHeight() - 14);
        viewGroup.addActor(otherGamesImage);

        final Label otherGamesLabel = new Label(bundle.get("otherGames"), new Label.LabelStyle(Common.getSmallFont(), Common.createColor(156, 164, 168)));
        otherGamesLabel.setX(otherGamesImage.getX() + 80);
        otherGamesLabel.setY(otherGamesImage.getY() + 4);

        textViewGroup.addActor(otherGamesLabel);

        carActor = new ShopCarActor(assets);
        carActor.setPosition(290, getHeight() - 125);
        carActor.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                MainScreen.getBlackouts().onNext(Blackout.OPEN_SHOP);
            }
        });

        TextureRegion mapPointerTexture = new TextureRegion(atlas.findRegion("pointer"));
        leftMapPointer = new Image(mapPointerTexture);
        leftMapPointer.setSize(29, 28);
        // Starts just past the left screen edge, hidden; checkOutScreenActions slides it to x = 4
        // when needed.
        leftMapPointer.setPosition(-leftMapPointer.getWidth(), 32);
        leftMapPointer.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                float sX = scrollPane.getScrollX();
                for (Actor actor : actionActor) {
                    // Picks the first visible tracked actor, in x order, whose right edge is left
                    // of the view, and scrolls so its left edge sits 10 units inside the view.
                    if (actor.isVisible() && actor.getX() + actor.getWidth() < sX) {
                        scrollPane.addAction(new ScrollAction(actor.getX() - 10, 0.2f));
                        break;
                    }
                }
            }
        });
        addActor(leftMapPointer);
        rightMapPointer = new Image(mapPointerTexture);
        // Mirrored horizontally about its default origin, so the image draws to the left of its x.
        // At worldWidth + width it is fully off screen, and at worldWidth - 4 it ends 4 units
        // inside the right edge.
        rightMapPointer.setScale(-1, 1);
        rightMapPointer.setSize(29, 28);
        rightMapPointer.setPosition(IdiotsGame.getWorldWidth() + rightMapPointer.getWidth(), 32);
        addActor(rightMapPointer);

        rightMapPointer.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                // Right edge of the visible area in content coordinates.
                float sX = scrollPane.getScrollX() + scrollPane.getWidth();
                for (Actor actor : actionActor) {
                    if (actor.isVisible() && actor.getX() > sX) {
                        // Targets a scroll position that puts the actor's right edge 10 units
                        // inside the right side of the view.
                        scrollPane.addAction(new ScrollAction(actor.getX() + actor.getWidth() - scrollPane.getWidth() + 10, 0.2f));
                        break;
                    }
                }
            }
        });

        rubbyActive = new SpineActor("animations/rubby_act/16-1_.atlas",
                "animations/rubby_act/16-1_.json");
        rubbyActive.playAnimation("rock");
        rubbyActive.setSize(100, 80);
        rubbyActive.setPosition(564, getHeight() - rubbyActive.getHeight() - 48);
        rubbyActive.setShift(50, 0);

        rubbySleep = new SpineActor("animations/rubby_sleep/16-2_.atlas",
                "animations/rubby_sleep/16-2_.json");
        rubbySleep.playAnimation("sleep");
        rubbySleep.setSize(100, 80);
        rubbySleep.setPosition(577, getHeight() - rubbySleep.getHeight() - 42);
        rubbySleep.setShift(50, 0);
        // rubbySleep is tracked by the pointers, while rubbyActive is not added to actionActor.
        viewGroup.addActor(rubbySleep);
        actionActor.add(rubbySleep);

        Label.LabelStyle rubbyTimeStyle = new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor());

        final TextureRegion rubbyBackgroundTexture = atlas.findRegion("mark-yellow-bg");
        final NinePatch rubbyBackground = new NinePatch(rubbyBackgroundTexture, Common.realScaleToInt(10), Common.realScaleToInt(10), Common.realScaleToInt(1), Common.realScaleToInt(3));
        // Scales the nine-patch so the region's width maps to 54 scaled units; the same factor is
        // used on both axes to keep proportions.
        final float scaleX = Common.scale(54) / rubbyBackgroundTexture.getRegionWidth();
        rubbyBackground.scale(scaleX, scaleX);
        rubbyTimeStyle.background = new NinePatchDrawable(rubbyBackground);

        rubbyTime = new Label(null, rubbyTimeStyle) {
            @Override
            public void act(float delta) {
                super.act(delta);
                // Refreshes the countdown only when rubbyTimer reports a positive value. For
                // example, 125.5 remaining seconds becomes 125500 ms and formats as 00:02:05; HH
                // is hour-of-day, so 24 hours or more wrap around.
                if (rubbyTimer.act(delta) > 0) {
                    final float remains = GameManager.getInstance().getGameModel().getRubbyTime();
                    setText(format.format(new Date((long) (remains * 1000))));
                    // pack resizes the label to its new text so the nine-patch background fits it.
                    pack();
                }
            }
        };
        rubbyTime.setX(rubbyActive.getX() + 85);
        rubbyTime.setY(rubbyActive.getY() + 60);
        textViewGroup.addActor(rubbyTime);

        rubbyRock = new Label(bundle.get("rubbyAction"), new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor()));
        rubbyRock.setX(rubbyTime.getX());
        // Places the caption one line height below the timer, converting the font's scaled height
        // back to map units.
        rubbyRock.setY(rubbyTime.getY() - Common.unscale(rubbyRock.getPrefHeight()));
        textViewGroup.addActor(rubbyRock);

        Label.LabelStyle bigRubbyStyle;
        final int leftRight = Common.realScaleToInt(12);
        float dw = Common.scale(24) + Common.realScaleToInt(6) + Common.realScaleToInt(20);
        final TextureRegion buttonBgYellow28h = atlas.findRegion("button-yellow-28h-bg");
        final NinePatch buttonBg28h = new NinePatch(buttonBgYellow28h, leftRight, leftRight, Common.realScaleToInt(6), Common.realScaleToInt(18));
        bigRubbyStyle = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
        bigRubbyStyle.background = new NinePatchDrawable(buttonBg28h);

        buButton = new Label(bundle.get("boo"), bigRubbyStyle);
        buButton.setSize(Common.scale(90), dw);
        buButton.setAlignment(Align.center);

        buButtonFontsGroup = new Group();
        // Centers the button horizontally under the sleeping rubby, converting its scaled width
        // back to map units, and puts it 30 units below.
        buButtonFontsGroup.setPosition(rubbySleep.getX() + (rubbySleep.getWidth() - Common.scale(2) - Common.unscale(buButton.getWidth())) / 2,
                rubbySleep.getY() - 30);
        buButtonFontsGroup.setSize(buButton.getWidth(), buButton.getHeight());
        // Center origin so the shake rotates the button around its middle; the Group wrapper is
        // the part that rotates.
        buButtonFontsGroup.setOrigin(buButtonFontsGroup.getWidth() / 2, buButtonFontsGroup.getHeight() / 2);
        buButtonFontsGroup.addActor(buButton);
        textViewGroup.addActor(buButtonFontsGroup);

        float angle = 6f;
        float timeNaction = 0.06f;
        // Endless shake: three cycles of +6, -6 and 0 degrees at 0.06 s per step (0.54 s), then a
        // 0.4 s pause.
        buButtonFontsGroup.addAction(Actions.forever(Actions.sequence(
                Actions.repeat(3, Actions.sequence(Actions.rotateTo(angle, timeNaction),
                        Actions.rotateTo(-angle, timeNaction), Actions.rotateTo(0, timeNaction))), Actions.delay(0.4f))));

        buButtonFontsGroup.addListener(new ButtonInputListener(buButton) {
            @Override
            public void action() {
                resetRuby();
            }
        });

        // A separate style object for the second button; it shares the same NinePatch as buButton.
        bigRubbyStyle = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
        bigRubbyStyle.background = new NinePatchDrawable(buttonBg28h);

        moreButton = new Label(bundle.get("prolong"), bigRubbyStyle);
        // Hidden until rubby runs and ads can be shown; updateRubbyState and the ads subscription
        // control it.
        moreButton.setVisible(false);
        moreButton.setSize(Common.scale(130), dw);
        moreButton.setAlignment(Align.center);

        moreButtonFontsGroup = new Group();
        moreButtonFontsGroup.setVisible(false);
        moreButtonFontsGroup.setPosition(rubbyRock.getX() - 14,
                rubbyRock.getY() - Common.unscale(moreButton.getHeight()));
        moreButtonFontsGroup.setSize(moreButton.getWidth(), moreButton.getHeight());
        moreButtonFontsGroup.setOrigin(moreButtonFontsGroup.getWidth() / 2, moreButtonFontsGroup.getHeight() / 2);
        moreButtonFontsGroup.addActor(moreButton);
        textViewGroup.addActor(moreButtonFontsGroup);

        moreButtonFontsGroup.addAction(Actions.forever(Actions.sequence(
                Actions.repeat(3, Actions.sequence(Actions.rotateTo(angle, timeNaction),
                        Actions.rotateTo(-angle, timeNaction), Actions.rotateTo(0, timeNaction))), Actions.delay(0.4f))));

        moreButtonFontsGroup.addListener(new ButtonInputListener(moreButton) {
            @Override
            public void action() {
                resetRuby();
            }
        });

        rubbySleepLabel = new Label(bundle.get("rubbySleep"), new Label.LabelStyle(Common.getSmallFont(), Common.createColor(156, 164, 168)));
        rubbySleepLabel.setPosition(rubbySleep.getX() + 45, rubbySleep.getY() + 51);
        textViewGroup.addActor(rubbySleepLabel);

        final BlackJackActor blackJack = new BlackJackActor(assets, GameManager.getInstance().getGameModel().getBlackJackRemains()) {
            @Override
            public void act(float delta) {
                super.act(delta);
                // Syncs the remaining blackjack time each frame. The actor is tracked by the edge
                // pointers only while setTimeRemains reports a timer, and the contains checks
                // prevent repeated add or remove calls.
                final boolean hasTimer = setTimeRemains(GameManager.getInstance().getGameModel().getBlackJackRemains());
                if (hasTimer) {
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
                // Clears actions queued on the map group before the blackjack blackout is sent.
                MapActor.this.clearActions();
                MainScreen.getBlackouts().onNext(Blackout.BLACKJACK_OPEN);
            }
        });
        blackJack.setPosition(436, getHeight() - blackJack.getHeight() - 46);
        blackJack.setTouchable(Touchable.enabled);

        // Children are added in order, so the car, blackjack, rubbyActive and clickActor draw
        // above the text layer, and hit tests reach them first.
        viewGroup.addActor(textViewGroup);
        viewGroup.addActor(blackJack);
        viewGroup.addActor(carActor);
        viewGroup.addActor(rubbyActive);

        // Invisible actor the size of the other-games image. It is added after the image and the
        // text layer, so it takes taps on that area.
        Actor clickActor = new Actor();
        clickActor.setSize(otherGamesImage.getWidth(), otherGamesImage.getHeight());
        clickActor.setPosition(otherGamesImage.getX(), otherGamesImage.getY());

        viewGroup.addActor(clickActor);

        clickActor.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                MainScreen.getBlackouts().onNext(Blackout.OTHER_GAMES);
            }
        });

        final MusicSwitchActor musicActor = new MusicSwitchActor(assets);
        musicActor.setPosition(126, getHeight() - musicActor.getHeight() - 131);
        viewGroup.addActor(musicActor);

        bonus = new LuckyPriseActor(assets);
        bonus.setPosition(219, getHeight() - bonus.getHeight() - 62);
        viewGroup.addActor(bonus);
        actionActor.add(bonus);
        // Sets the initial bonus visibility; afterwards lucky events call the same method.
        updateBonusActor();
        bonus.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                MainScreen.getBlackouts().onNext(Blackout.OPEN_LUCKY);
            }
        });
        GameManager.getInstance().getLuckyEvents().subscribe(ignore -> updateBonusActor());

        // Applies the current rubby state once, then follows every change from the rubby event
        // stream.
        updateRubbyState(GameManager.getInstance().getGameModel().isRubbyRun());
        GameManager.getInstance().getRubbyEvents().subscribe(this::updateRubbyState);

        GameManager.getInstance().getCanShowAdsEvents().subscribe(canShow -> {
            // Shows the prolong button only while rubby runs; when ads become unavailable it is
            // hidden whatever the rubby state.
            if (canShow && GameManager.getInstance().getGameModel().isRubbyRun()) {
                moreButton.setVisible(true);
                moreButtonFontsGroup.setVisible(true);
            }
            if (!canShow) {
                moreButton.setVisible(false);
                moreButtonFontsGroup.setVisible(false);
            }
        });
    }

    /**
     * The first reset is free: it records that rubby has been shown and resets at once. Later
     * resets are wrapped in an AdsEvent whose callback performs the reset, and that event is
     * published on the ads stream.
     */
    public void resetRuby() {
        if (GameManager.getInstance().getGameModel().isShowedRubby()) {
            final AdsEvent adsEvent = new AdsEvent(() -> GameManager.getInstance().resetRubby());
            GameManager.getInstance().getAdsEvents().onNext(adsEvent);
        } else {
            GameManager.getInstance().getGameModel().setupShowedRubby();
            GameManager.getInstance().resetRubby();
        }
    }

    /**
     * Shows the bonus only while a lucky pack can be bought, then recomputes the pointers because
     * the tracked set's visible actors changed.
     */
    public void updateBonusActor() {
        bonus.setVisible(GameManager.getInstance().canBuyLuckyPack());
        checkOutScreenActions();
    }

    /**
     * Switches between the active widgets (timer, caption, animation) and the sleeping ones (sleep
     * animation, label, boo button).
     */
    final void updateRubbyState(Boolean rubbyRun) {
        rubbyTime.setVisible(rubbyRun);
        rubbyRock.setVisible(rubbyRun);
        rubbyActive.setVisible(rubbyRun);

        // On stop the prolong button is always hidden; on start it appears only if ads can be
        // shown at that moment.
        if (!rubbyRun || GameManager.getInstance().canShowAds()) {
            moreButton.setVisible(rubbyRun);
            moreButtonFontsGroup.setVisible(rubbyRun);
        }
        rubbySleep.setVisible(!rubbyRun);
        rubbySleepLabel.setVisible(!rubbyRun);
        buButton.setVisible(!rubbyRun);
        buButtonFontsGroup.setVisible(!rubbyRun);

        // Visibility of tracked actors changed, so pointer positions are recomputed.
        checkOutsideEvents.onNext(null);

        if (rubbyRun) {
            // reset followed by makeNow restarts the countdown refresh; on stop the timer is
            // disabled, and the label keeps its last text while hidden.
            rubbyTimer.reset();
            rubbyTimer.makeNow();
        } else {
            rubbyTimer.disable();
        }
    }

    /**
     * Scans only visible tracked actors against the current view [scrollX, scrollX + width]. Each
     * call queues a new 0.2 s move for both pointers, sliding each in or out along its current y.
     */
    private void checkOutScreenActions() {
        if (leftMapPointer != null) {
            boolean right = false;
            boolean left = false;
            for (Actor actor : actionActor) {
                if (actor.isVisible()) {
                    float actorX = actor.getX();
                    // An actor counts as off screen to the left only when its whole width is past
                    // the left edge; one that is partly visible sets neither flag.
                    if (actorX + actor.getWidth() < scrollPane.getScrollX()) {
                        left = true;
                    }
                    if (actorX > scrollPane.getScrollX() + scrollPane.getWidth()) {
                        right = true;
                    }
                }
            }
            if (left) {
                leftMapPointer.addAction(Actions.moveTo(4, leftMapPointer.getY(), 0.2f));
            } else {
                leftMapPointer.addAction(Actions.moveTo(-leftMapPointer.getWidth(), leftMapPointer.getY(), 0.2f));
            }
            if (right) {
                rightMapPointer.addAction(Actions.moveTo(IdiotsGame.getWorldWidth() - 4, rightMapPointer.getY(), 0.2f));
            } else {
                rightMapPointer.addAction(Actions.moveTo(IdiotsGame.getWorldWidth() + rightMapPointer.getWidth(), rightMapPointer.getY(), 0.2f));
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // When the pan pause elapses, the timer is disabled, which lets draw resume
        // auto-scrolling.
        if (withoutScroll.act(delta) > 0) {
            withoutScroll.disable();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Slowly scroll the map back and forth while the user is not panning it
        if (!withoutScroll.isRun()) {
            // Uses the frame delta from Gdx because draw does not receive one.
            final float deltaT = Gdx.graphics.getDeltaTime();
            // Speed is 30 map units per second, so about 0.5 units at 60 frames per second.
            float delta = deltaT * 30;

            float x = scrollPane.getScrollX();
            if (direction) {
                x += delta;
            } else {
                //noinspection SuspiciousNameCombination
                x -= delta;
            }

            scrollPane.setScrollX(x);
            // Turns around at either end. With a 480-wide group the right limit is 800 - 480 =
            // 320. The check uses the local x, which may pass the limit by one step before the
            // direction flips.
            if (x >= WIDTH - getWidth() || x <= 0) {
                direction = !direction;
            }
        }
    }

}
