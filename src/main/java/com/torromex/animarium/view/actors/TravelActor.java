/*
 * Runs a travel sequence inside one scene2d group. The upper part is a two-page swipeable panel:
 * one page shows the boost actor and the other shows what is lost and what is gained. The lower
 * part is a horizontal strip of collector actors that the player taps one at a time to load into
 * the aircat image. show() resets all state and rebuilds the strip from the game model. Each tap
 * in addActorToScrollPane animates one actor into the aircat and counts it, and when the count
 * reaches the number loaded, fly() chains timed actions that end in finishTravel(), which calls
 * GameManager.sacrifice(). show() must run before each use because it clears the counters, the
 * table and the summary blocks.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.ScrollPane;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.ScrollAction;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.animarium.view.events.ViewEvents;
import com.torromex.animarium.view.widgets.FontsGroup;
import com.torromex.animarium.view.widgets.NormalFontLabel;
import com.torromex.animarium.view.widgets.StarSky;
import com.torromex.animarium.view.widgets.SwipedScrollPane;

import java.util.Random;

public class TravelActor extends Group{
    private static final String TAG = TravelActor.class.getSimpleName();
    /**
     * Shared source for the number of path points, where each point lands on the map, and the
     * country count shown at the end.
     */
    private final Random random = new Random();
    /**
     * Holds the close and start buttons, and after a travel also the finish result actor; show()
     * re-enables its touchability after the start button disables it.
     */
    private FontsGroup buttonsGroup = new FontsGroup();
    private final AssetManager assetManager;
    private final I18NBundle bundle;
    /**
     * Horizontal offset of the summary page, taken from the boost actor's x plus its unscaled
     * width; every summary element is placed relative to it, so the panel group is world width
     * plus shift wide.
     */
    private final float shift;
    private final FontsGroup panelGroup;
    private final ScrollPane panelScroll;
    private final Image bgImage;
    final ScrollPane scrollPane;
    private final StarSky skyBackground;
    private final Image map;

    // path points
    private final static int MIN_POINT = 10;
    /**
     * Upper bound for the random path length and the pool's initial capacity; fly() draws
     * nextInt(MAX_POINT - MIN_POINT) + MIN_POINT, i.e. 10 to 29 points.
     */
    private final static int MAX_POINT = 30;
    /**
     * Creates map dot images on demand; newObject reads aircat's z index, which is safe because
     * points are only obtained in fly(), after the constructor has assigned aircat.
     */
    private Pool<Image> pointsPool = new Pool<Image>(MAX_POINT) {
        @Override
        protected Image newObject() {
            Image point = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("aircat-map-point"));
            point.setSize(12, 12);
            point.setZIndex(aircat.getZIndex()-1);
            return point;
        }
    };



    // common
    private Image panel;
    /**
     * Target of every loading and flight animation; collector actors and map dots are slotted just
     * under it in draw order through its z index.
     */
    final Image aircat;

    /**
     * Summary shown on the right column of the second panel page; show() unlocks its data and sets
     * whether a sacrifice is currently possible.
     */
    private final SacrificeResultActor resultActor;
    private final Label title;
    private final Label closeButton;
    private final Label startButton;
    private Actor drugs;
    private Actor improve;
    private Actor maruns;
    final Table table;
    private final Label liveInCountries;
    /**
     * idiotsCount counts actors that have finished flying into the aircat, and loadedActor counts
     * cells added to the table; fly() starts when the two are equal.
     */
    int idiotsCount;
    int loadedActor;
    private Group idiotsGroup = new Group();
    /**
     * Set by finishTravel() and cleared by show(); while true, a tap anywhere in the group closes
     * the screen.
     */
    private boolean travelEnd;

    private SacrificeResultActor finishTravelActor;
    /**
     * Set by show() and consumed by the next act() call, which picks the initial panel scroll once
     * per showing.
     */
    private boolean firstLaunch;

    /**
     * Builds every actor once; the asset manager must already hold the texture pack and the
     * "i18n/bundle" bundle, since both are fetched with get() here.
     */
    public TravelActor(AssetManager assetManager, Stage fontStage) {
        this.assetManager = assetManager;
        this.bundle = assetManager.get("i18n/bundle", I18NBundle.class);

    //     ui

        setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight() - 64);
        aircat = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("aircat-big-aircat"));
        aircat.setSize(250, 82);
        // Centered origin so the wobble rotations in the tap animation pivot around the middle of
        // the aircat.
        aircat.setOrigin(aircat.getWidth()/2, aircat.getHeight()/2);

        CurrentBoostActor boostActor = new CurrentBoostActor(assetManager);
        boostActor.setY(82);
        // Example: a boost actor at x 0 with an unscaled width of 150 gives shift 150, so the lost
        // label sits at x 160 and the right column at 310.
        shift = boostActor.getX() + Common.unscale(boostActor.getWidth());


        float panelHeight = 320f;
    //     upper panel
        panel = new Image(Common.getTexture(Color.WHITE));
        // Sized to world width plus shift so the white background covers both pages of the panel
        // scroll.
        panel.setSize(Common.scale(IdiotsGame.getWorldWidth() + shift), Common.scale(panelHeight));
        panelGroup = new FontsGroup();
        panelGroup.addActor(panel);
        panelGroup.setSize(IdiotsGame.getWorldWidth() + shift, Common.unscale(panel.getHeight()));
        // Snaps the panel to one of two pages after a swipe. A SAME_PLACE gesture resolves to
        // whichever page the left flag remembers; for example, a right swipe followed by a short
        // drag that returns SAME_PLACE scrolls right again and keeps left false.
        panelScroll = new SwipedScrollPane(panelGroup) {
            private boolean left = true;
            @Override
            public void moveTo(Direction direction) {
                float scrollTime = 0.1f;
                if (direction == Direction.SAME_PLACE) {
                    if (left) {
                        direction = Direction.LEFT;
                    } else {
                        direction = Direction.RIGHT;
                    }
                }

                if (direction == Direction.RIGHT) {
                    addAction(new ScrollAction(panelGroup.getWidth(), scrollTime, Interpolation.pow5In));
                    left = false;
                } else {
                    addAction(new ScrollAction(0, scrollTime, Interpolation.pow5In));
                    left = true;
                }
            }
        };
        panelScroll.setSize(IdiotsGame.getWorldWidth(), panelHeight);
        // Horizontal scrolling only; overscroll, smoothing and fling time of 0 keep the pane from
        // coasting after a drag, so the moveTo snap decides where it rests.
        panelScroll.setScrollingDisabled(false, true);
        panelScroll.setOverscroll(false, false);
        panelScroll.setSmoothScrolling(false);
        panelScroll.setFlingTime(0);
        addActor(panelScroll);

        title = new Label(
                bundle.get("moveToAircat"),
                new Label.LabelStyle(Common.getNormalFont(), Common.getBaseColor())
        );
        title.setAlignment(Align.center);
        // With width 0 and centered alignment, the text is centered on the x given next, the
        // world-width point inside the panel group.
        title.setWidth(0);
        title.setPosition(IdiotsGame.getWorldWidth(), Common.unscale(panel.getHeight()) - 12 - Common.unscale(title.getHeight()));
        panelGroup.addActor(title);

        panelGroup.addActor(boostActor);

        Label lostLabel = new Label(
                bundle.get("thisLost"),
                new Label.LabelStyle(Common.getNormalFont(), Common.createColor(156, 164, 168))
        );
        // The left column of the summary page starts 10 units past shift; drugs, improve and
        // maruns are stacked in the same column by show().
        lostLabel.setPosition(shift + 10, 226);
        panelGroup.addActor(lostLabel);
        Image attention = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("aircat-attention"));
        attention.setSize(Common.scale(40), Common.scale(40));
        attention.setPosition(shift+10, 179);
        Label price = new Label(
                bundle.get("resources"),
                new Label.LabelStyle(Common.getSmallFont(), Common.createColor(254, 112, 82))
        );
        // Places the price label 6 units right of the attention icon and centers it vertically on
        // the icon.
        price.setPosition(attention.getX() + Common.unscale(attention.getWidth() + 6),attention.getY() + Common.unscale(attention.getHeight() - price.getHeight())/2 );
        panelGroup.addActor(attention);
        panelGroup.addActor(price);

        Image transition = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("aircat-transition"));
        transition.setSize(Common.scale(12), Common.scale(174));
        // Divider between the left column at shift + 10 and the right column at shift + 160.
        transition.setPosition(shift + 139, 70);
        panelGroup.addActor(transition);

        float rigthX = shift + 160;
        Label comeLabel = new Label(
                bundle.get("thisCome"),
                new Label.LabelStyle(Common.getNormalFont(), Common.createColor(156, 164, 168))
        );
        comeLabel.setPosition(rigthX, 226);
        panelGroup.addActor(comeLabel);
        resultActor = new TravelResultsRightActor(assetManager, false);
        resultActor.setPosition(rigthX, 70);
        panelGroup.addActor(resultActor);

    // close button

        TextureRegion bgTexture = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("button-gray-38h-bg");
        // NinePatch borders are left 16, right 16, top 6, bottom 18, so stretching the label only
        // stretches the middle of the gray texture.
        NinePatch patch = new NinePatch(
                bgTexture,
                Common.realScaleToInt(16),
                Common.realScaleToInt(16),
                Common.realScaleToInt(6),
                Common.realScaleToInt(18)
        );

        Label.LabelStyle style = new Label.LabelStyle(Common.getLargeFont(), null);
        style.background = new NinePatchDrawable(patch);
        closeButton = new Label("\u00d7", style);
        closeButton.setAlignment(Align.center);
        closeButton.setSize(Common.scale(80), Common.scale(60));
        closeButton.setY(-10);
        // Closing is done by emitting Blackout.NONE on the main screen's blackout stream; this
        // listener and the post-travel tap use the same signal.
        closeButton.addListener(new ButtonInputListener(closeButton) {
            @Override
            public void action() {
                MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
            }
        });
        buttonsGroup.addActor(closeButton);

        // start button
        bgTexture = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("button-attention-38h-bg");
        patch = new NinePatch(
                bgTexture,
                Common.realScaleToInt(16),
                Common.realScaleToInt(16),
                Common.realScaleToInt(6),
                Common.realScaleToInt(18)
        );

        style = new Label.LabelStyle(Common.getNormalFont(), null);
        style.background = new NinePatchDrawable(patch);
        startButton = new Label(bundle.get("start"), style);
        startButton.setAlignment(Align.center);
        startButton.setSize(Common.scale(140), Common.scale(60));
        // Horizontally centered using the unscaled button width, 10 units below the group's bottom
        // edge like the close button.
        startButton.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(startButton.getWidth()))/2, -10);
        // Reveals the collector strip and fades out the panel, title and both buttons over 0.3
        // seconds; disabling the whole buttons group stops either button from firing again until
        // show() enables it.
        startButton.addListener(new ButtonInputListener(startButton) {
            @Override
            public void action() {
                idiotsGroup.setVisible(true);
                idiotsGroup.addAction(Actions.fadeIn(0.3f));
                panelGroup.addAction(Actions.fadeOut(0.3f));
                title.addAction(Actions.fadeOut(0.3f));
                closeButton.addAction(Actions.fadeOut(0.3f));
                startButton.addAction(Actions.fadeOut(0.3f));
                buttonsGroup.setTouchable(Touchable.disabled);
            }
        });
        buttonsGroup.addActor(startButton);

    //     lower panel

        idiotsGroup.setVisible(false);
        // Hidden until the start button is pressed; show() hides it again for the next travel.
        addActor(idiotsGroup);

        float lowPanelHeight = 200;
        bgTexture = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("mine-bg");
        patch = new NinePatch(
                bgTexture,
                Common.realScaleToInt(45),
                Common.realScaleToInt(45),
                0,
                0
        );
        // Scales the patch so the texture region's height becomes 120; a 240-high region gives a
        // factor of 0.5.
        float scaleDown = 120f/bgTexture.getRegionHeight();
        patch.scale(scaleDown, scaleDown);
        bgImage = new Image(patch);
        bgImage.setSize(IdiotsGame.getWorldWidth(), 120);
        // Raised by the 200-high lower panel so the background strip sits directly on top of it.
        bgImage.setY(lowPanelHeight);
        idiotsGroup.addActor(bgImage);

        // Reassigns the panel field to the lower white panel; from here on, show() and
        // finishTravel() toggle only this one, while the upper panel stays inside the panel group.
        panel = new Image(Common.getTexture(Color.WHITE));
        panel.setSize(IdiotsGame.getWorldWidth(), lowPanelHeight);
        idiotsGroup.addActor(panel);

        table = new Table();
        // Quarter-width padding on both sides lets the first and last cells be scrolled toward the
        // middle of the screen.
        table.padLeft(IdiotsGame.getWorldWidth()/4);
        table.padRight(IdiotsGame.getWorldWidth()/4);
        scrollPane = new ScrollPane(table);
        scrollPane.setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight());
        // The pane itself ignores touches and only passes them to its cells, so a drag on the
        // strip does not scroll it while a tap on a cell still loads it.
        scrollPane.setTouchable(Touchable.childrenOnly);

        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setOverscroll(false, false);
        scrollPane.setY(100);
        // once the table is laid out, scrolls it until the middle of the row is reached
        scrollPane.addAction(new Action() {

            // Distance scrolled so far; grows by 800 units per second only after layout has given
            // the table a width.
            private float scroll = 0f;

            @Override
            public boolean act(float delta) {
                if (table.getWidth() != 0f) {
                    scroll += 800f*delta;
                    scrollPane.setScrollX(scroll);
                    // Stops once half the overflow is reached: a table 1200 wide in a 480 world
                    // stops at scroll 360, leaving the middle of the row on screen; returning true
                    // removes the action.
                    if (scroll >= (table.getWidth() - IdiotsGame.getWorldWidth())/2) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        idiotsGroup.addActor(scrollPane);

        // Hidden here and by show(); fly() sets its alpha to 0 and fades it in behind the aircat.
        skyBackground = new StarSky(new TextureRegion(Common.getTexture(Common.createColor(129, 187,253))));
        skyBackground.setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight());
        skyBackground.setVisible(false);
        skyBackground.setMinWidth(20);
        skyBackground.setMaxWidth(100);
        addActor(skyBackground);
        // Loaded straight from the image folder rather than through the asset manager; show()
        // parks it just past the right edge.
        map = new Image(new Texture(Gdx.files.internal(Common.getCurrentImageFolder() + "aircat-map.png")));
        map.setSize(310, 155);
        addActor(map);
        // Added after the sky and map so the aircat draws above both.
        addActor(aircat);


        // Hidden until finishTravel() fills in the country count.
        liveInCountries = new NormalFontLabel(
                null,
                new Label.LabelStyle(Common.getNormalFont(), Common.getBaseColor()),
                fontStage
        );
        liveInCountries.setPosition(IdiotsGame.getWorldWidth()/2, 460);
        liveInCountries.setAlignment(Align.center);
        addActor(liveInCountries);

        buttonsGroup.setSize(IdiotsGame.getWorldWidth(), 50);
        // Added last so the buttons and the finish result actor draw above everything else.
        addActor(buttonsGroup);

        // Listens on the whole group, so after the travel ends a tap on any child closes the
        // screen.
        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                if (travelEnd) {
                    MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
                }
            }
        });
    }

    /**
     * Resets the screen for a new travel; it must run before the group is shown, because the
     * counters, flags and table contents all carry over from the previous run.
     */
    public void show() {
        aircat.clearActions();
        idiotsCount = 0;
        travelEnd = false;
        idiotsGroup.setVisible(false);
        bgImage.setVisible(true);
        scrollPane.setVisible(true);
        // Zero-time alpha actions undo the fadeOut actions started by the start button in the
        // previous travel.
        scrollPane.addAction(Actions.alpha(1f));
        panelGroup.setVisible(true);
        panelGroup.addAction(Actions.alpha(1f));
        title.setVisible(true);
        title.addAction(Actions.alpha(1f));
        skyBackground.setVisible(false);
        closeButton.addAction(Actions.alpha(1f));
        startButton.addAction(Actions.alpha(1f));

        // Clearing removes the previous cells; loadedActor is zeroed below, so the count for fly()
        // matches only the cells added in this call.
        table.clearChildren();
        aircat.setPosition(35, 381);
        // The map starts at x equal to world width, just off the right edge, where fly() slides it
        // in from.
        map.setPosition(IdiotsGame.getWorldWidth(), 100);
        resultActor.setLockData(false);

        liveInCountries.setVisible(false);
        panel.setVisible(true);
        buttonsGroup.setTouchable(Touchable.enabled);
        loadedActor = 0;
        firstLaunch = true;

        GameModel model = GameManager.getInstance().getGameModel();
        // Adds a cell for each collector with items and stops at the first one without items, so
        // later collectors are not shown even if they have items.
        for (Collector collector : model.getCollectors()) {
            if (collector.hasItems()) {
                Actor idiotActor = new IdiotActor(collector.getId());
                Group group = new Group();
                // Wraps each actor in a group of the same size with a centered origin so the later
                // scaleTo shrinks it around its center.
                group.setSize(idiotActor.getWidth(), idiotActor.getHeight());
                group.setOrigin(group.getWidth()/2, group.getHeight()/2);
                group.addActor(idiotActor);
                addActorToScrollPane(group);
            } else {
                break;
            }
        }
        boolean sacrifice = GameManager.getInstance().canSacrifice();
        resultActor.setSacrificeAbility(sacrifice);

        buttonsGroup.setUseBatchColor(true);
        // When a sacrifice is not possible, the start button is dimmed to 0.2 alpha and made
        // untouchable, so the travel cannot begin.
        if (!sacrifice) {
            startButton.addAction(Actions.alpha(0.2f));
            startButton.setTouchable(Touchable.disabled);
        } else {
            startButton.addAction(Actions.alpha(1f));
            startButton.setTouchable(Touchable.enabled);
        }

        // Old blocks are removed before new ones are built, so repeated calls to show() do not
        // stack duplicates in the panel group.
        if (drugs != null) drugs.remove();
        drugs = createCommonBlock(
                bundle.get("lostDrugs"),
                "+" + Common.coolFormatString(model.getAllDrugs().toBigInteger())
        );
        drugs.setPosition(shift + 10, 70);
        if (improve != null) improve.remove();
        improve = createCommonBlock(
                bundle.get("improvements"),
                "+"+ Common.coolFormatString(model.getAllBoosts().toBigInteger())
        );
        // Stacks the blocks upward with a 1-unit gap: improve above drugs, and maruns above
        // improve.
        improve.setPosition(drugs.getX(), drugs.getY() + Common.unscale(drugs.getHeight()) + 1);
        if (maruns != null) maruns.remove();
        maruns = createCommonBlock(
                bundle.get("maruns"),
                "+" + Common.coolFormatString(model.getAllIdiots().add(model.getOpenedIdiots()).toBigInteger())
        );
        maruns.setPosition(improve.getX(), improve.getY() + Common.unscale(improve.getHeight()) + 1);

        panelGroup.addActor(improve);
        panelGroup.addActor(drugs);
        panelGroup.addActor(maruns);
    }
    
    /**
     * Adds one cell to the strip and counts it. A touch starts three concurrent animations: the
     * actor flying into the aircat, the aircat wobbling when it arrives, and the emptied cell
     * collapsing. The last actor to arrive calls fly().
     */
    private void addActorToScrollPane(final Actor element) {
        loadedActor++;
        final Cell<Actor> cell = table.add(element).width(element.getWidth()).height(element.getHeight()).align(Align.bottom)
                .padLeft(10).padRight(10).expandY();
        element.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Removing the actor from the table leaves its cell empty, so a second touch on
                // the same actor gets null here and does nothing.
                final Actor cellActor = cell.getActor();
                if (cellActor != null) {
                    // The stage position is reused as a local position in this group, which keeps
                    // the actor where it was drawn while this group sits at the stage origin.
                    Vector2 position = cellActor.localToStageCoordinates(new Vector2(0,0));
                    cellActor.remove();
                    cellActor.setPosition(position.x, position.y);
                    addActor(cellActor);

                    float idiotMoveLength = 0.8f;
                    float idiotShrinkScale = 0.6f;
                    // First half, 0.4 seconds: rises to the aircat's top edge with pow5In while
                    // sliding linearly to x 0. Second half: drops by the aircat's height, moves
                    // right by half the world width, and shrinks to 0.6.
                    cellActor.addAction(Actions.sequence(
                            Actions.parallel(
                                    Actions.moveBy(0, aircat.getY() + aircat.getHeight() - cellActor.getY(), idiotMoveLength /2, Interpolation.pow5In),
                                    Actions.moveBy(-cellActor.getX(), 0, idiotMoveLength /2, Interpolation.linear)
                            ),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // Taking the aircat's z index puts the actor just below the
                                    // aircat, so it looks as if it drops inside it.
                                    cellActor.setZIndex(aircat.getZIndex());
                                }
                            }),
                            Actions.parallel(
                                    Actions.moveBy(0, -aircat.getHeight(), idiotMoveLength /2, Interpolation.linear),
                                    Actions.moveBy(IdiotsGame.getWorldWidth()/2, 0, idiotMoveLength /2, Interpolation.pow5Out),
                                    Actions.scaleTo(idiotShrinkScale, idiotShrinkScale, idiotMoveLength /2)
                            ),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: with three cells loaded, the third actor to finish
                                    // makes idiotsCount 3 and starts the flight; removal here
                                    // takes the actor off the screen.
                                    idiotsCount++;
                                    cellActor.remove();
                                    if (idiotsCount == loadedActor) {
                                        fly();
                                    }
                                }
                            })
                    ));

                    float aircatHitLength = 0.3f;
                    float rotateAngle = 10f;
                    float aircatShiftY = 20f;
                    float aircatShiftReturnTime = 2f;
                    // Starts when the actor lands, after 0.8 seconds, then turns -10, +20 and -10
                    // degrees at 0.1 seconds each, ending at the original angle.
                    aircat.addAction(Actions.sequence(
                            Actions.delay(idiotMoveLength),
                            Actions.rotateBy(-rotateAngle, aircatHitLength /3),
                            Actions.rotateBy(2 * rotateAngle, aircatHitLength /3),
                            Actions.rotateBy(-rotateAngle, aircatHitLength /3)
                    ));
                    // Runs alongside the rotation: the aircat dips 20 units in 0.15 seconds, then
                    // rises back slowly over 2 seconds.
                    aircat.addAction(Actions.sequence(
                            Actions.delay(idiotMoveLength),
                            Actions.moveBy(0, -aircatShiftY, aircatHitLength /2),
                            Actions.moveBy(0, aircatShiftY, aircatShiftReturnTime)
                    ));

                    // Collapses the emptied cell over 0.8 seconds so its neighbours slide
                    // together; at percent 0.5, a 100-wide cell is 50 wide with pads of 5, and
                    // each step repacks the table and re-lays the pane.
                    addAction(new TemporalAction(idiotMoveLength) {
                        @Override
                        protected void update(float percent) {
                            cell.width(MathUtils.lerp(element.getWidth(), 0, percent));
                            cell.padLeft(MathUtils.lerp(10, 0, percent));
                            cell.padRight(MathUtils.lerp(10, 0, percent));
                            table.pack();
                            scrollPane.layout();
                        }
                    });
                }
                // Returning false means this listener does not claim the touch, so it receives no
                // touchUp or drag for this pointer.
                return false;
            }
        });
    }

    /**
     * Timeline: the aircat dashes left and back in 0.8 seconds, then bobs forever. The sky fades
     * in from 0.4 seconds, and the map slides to center at 1.8 seconds. Dots launch from 2.8
     * seconds onward, and everything leaves left 0.5 seconds after the final accumulated launch
     * time plus travel time, after which the aircat exits right and finishTravel() runs.
     */
    public void fly() {
        float aircatWaitTime = 0.4f;
        float aircatYShiftSize = 30;
        float aircatYShiftLength = 1;
        // The forever bob keeps running under the later exit move, so the aircat keeps bobbing
        // while it leaves.
        aircat.addAction(Actions.sequence(
                Actions.moveBy(-IdiotsGame.getWorldWidth(), 0, aircatWaitTime),
                Actions.moveBy(IdiotsGame.getWorldWidth(), 0, aircatWaitTime),
                Actions.forever(Actions.sequence(
                        Actions.moveBy(0, -aircatYShiftSize, aircatYShiftLength),
                        Actions.moveBy(0, aircatYShiftSize, aircatYShiftLength)
                ))
        ));
        // Alpha is set to 0 before making the sky visible, so it does not flash at full opacity
        // before the delayed fade.
        Color color = skyBackground.getColor();
        color.a = 0;
        skyBackground.setColor(color);
        skyBackground.setVisible(true);
        skyBackground.addAction(Actions.sequence(
                Actions.delay(aircatWaitTime),
                Actions.fadeIn(aircatWaitTime)
        ));

        float mapMoveTime = 0.3f;
        float mapWait = 1;
        // Centers the map horizontally; it slides in at 0.4 × 2 + 1 = 1.8 seconds, after the
        // aircat's dash.
        float mapX = (IdiotsGame.getWorldWidth() - map.getWidth())/2;
        map.addAction(Actions.sequence(
                Actions.delay(aircatWaitTime*2 + mapWait),
                Actions.moveTo(mapX, map.getY(), mapMoveTime)
        ));

        // nextInt(20) + 10 gives 10 to 29 dots.
        int pathSize = random.nextInt(MAX_POINT - MIN_POINT) + MIN_POINT;
        float backDelay = 0.4f;
        float timeDelay = 0;
        Array<Image> points = new Array<>();
        for (int i = 0; i < pathSize; i++) {
            Image point = pointsPool.obtain();
            addActor(point);
            // Inserted at the aircat's index, so each dot draws just below the aircat.
            point.setZIndex(aircat.getZIndex());
            points.add(point);
            color = point.getColor();
            color.a = 0;
            point.setColor(color);
            // Each dot waits (0.4 + 1) × 2 = 2.8 seconds plus its own staggered offset, appears at
            // the aircat, and flies in 0.4 seconds to a random spot inside the map's rectangle.
            point.addAction(Actions.sequence(
                    Actions.delay((aircatWaitTime + mapWait)*2 + timeDelay),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Read when the action runs, not when it is built, so the dot starts
                            // from wherever the bobbing aircat is at that moment.
                            point.setPosition(aircat.getX() + aircat.getWidth()/2, aircat.getY()+10);
                        }
                    }),
                    Actions.fadeIn(0),
                    Actions.moveTo(random.nextInt((int)map.getWidth()) + mapX, map.getY() + random.nextInt((int)map.getHeight()), backDelay)
            ));
            // Each dot launches up to 0.3 seconds after the previous one; a stagger summing to 2.0
            // puts the last launch near 4.8 seconds.
            timeDelay += (random.nextFloat()*0.3f);
        }
        // Adds 2.8 + 0.4 + 0.5 = 3.7 seconds, so the exit begins at least 0.5 seconds after the
        // last dot lands; with a 2.0-second stagger, everything leaves at 5.7 seconds.
        timeDelay += (aircatWaitTime + mapWait)*2 + backDelay + 0.5f;
        for (final Image point : points) {
            point.addAction(Actions.sequence(
                    Actions.delay(timeDelay),
                    Actions.moveBy(-IdiotsGame.getWorldWidth(), 0, backDelay),
                    Actions.removeActor(),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            pointsPool.free(point);
                        }
                    })
            ));
        }
        // The map leaves left at the same moment and speed as the dots, so they move together.
        map.addAction(Actions.sequence(
                Actions.delay(timeDelay),
                Actions.moveBy(-IdiotsGame.getWorldWidth(), 0, backDelay)
        ));
    
        // The aircat exits right while the map goes left, then a 0.3-second pause precedes
        // finishTravel().
        aircat.addAction(Actions.sequence(
                Actions.delay(timeDelay),
                Actions.moveBy(IdiotsGame.getWorldWidth(), 0, backDelay),
                Actions.delay(0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        finishTravel();
                    }
                })
        ));

    }

    /**
     * Shows the outcome and applies it. travelEnd lets the next tap close the screen, the white
     * blackout is emitted, and the country label gets a random count from 1 to 20. A new result
     * actor is built on each call; updateByUpBrains() runs before GameManager.sacrifice(), and
     * updateQuestReward() runs after the FINISH_TRAVEL event is emitted.
     */
    public void finishTravel() {
        travelEnd = true;
        float fadeTime = 0.3f;
        MainScreenEvents.instance().getBlackouts().onNext(Blackout.WHITE);
        bgImage.setVisible(false);
        panel.setVisible(false);
        skyBackground.addAction(Actions.fadeOut(fadeTime));
        liveInCountries.setVisible(true);
        liveInCountries.setText(bundle.format("idiotsInCountries", 1+random.nextInt(20)));
        // Width 0 with centered alignment centers the text on x equal to half the world width.
        liveInCountries.setWidth(0);

        finishTravelActor = new SacrificeResultActor(assetManager, false);
        finishTravelActor.updateByUpBrains();
        finishTravelActor.setLockData(true);
        finishTravelActor.setPosition(IdiotsGame.getWorldWidth()/4, 270);
        finishTravelActor.addAction(Actions.fadeIn(fadeTime));
        finishTravelActor.setBatchTransparent(false);

        // Added to the buttons group, which stays untouchable since the start button was pressed;
        // setStage() removes it when the group leaves the stage.
        buttonsGroup.addActor(finishTravelActor);

        GameManager.getInstance().sacrifice();
        MainScreenEvents.instance().getViewEvents().onNext(ViewEvents.FINISH_TRAVEL);
        finishTravelActor.updateQuestReward();


    }

    /**
     * The panel start page is chosen on the first frame after show(). A player with no sacrifices
     * yet is jumped to the summary page and locked there. Otherwise scrolling stays enabled and
     * the pane glides to the same page over one second.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (firstLaunch) {
            firstLaunch = false;
            if (GameManager.getInstance().getGameModel().getSacrificeCount() == 0) {
                panelScroll.addAction(Actions.sequence(
                        new ScrollAction(Gdx.graphics.getWidth(), 0),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                panelScroll.setScrollingDisabled(true, true);
                            }
                        })
                ));
            } else {
                panelScroll.setScrollingDisabled(false, true);
                panelScroll.addAction(new ScrollAction(Gdx.graphics.getWidth(), 1));
            }
        }
    }

    /**
     * Leaving the stage with a finish actor present drops it so the next travel builds a fresh
     * one. In every other case, including leaving with no finish actor, the panel jumps back to
     * scroll 0.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null && finishTravelActor != null) {
            finishTravelActor.remove();
            finishTravelActor = null;
        } else {
            panelScroll.addAction(new ScrollAction(0,0));
        }
    }

    /**
     * Builds one labelled figure: a light gray 120 by 32 box with the wrapped name on the left and
     * the value right-aligned 5 units from the right edge. It is returned unpositioned, and the
     * caller places it and adds it to the panel group.
     */
    private Actor createCommonBlock(String name, String value) {
        Group group = new Group();
        group.setSize(Common.scale(120), Common.scale(32));
        Image back = new Image(Common.getTexture(Common.createColor(243, 244, 245)));
        back.setSize(group.getWidth(), group.getHeight());
        group.addActor(back);
        Label topLabel = new Label(name, new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor()));
        topLabel.setWrap(true);
        topLabel.setX(Common.scale(4));
        topLabel.setSize(Common.scale(80), group.getHeight());
        topLabel.setAlignment(Align.left);
        group.addActor(topLabel);
        Label bottomLabel = new Label(value, new Label.LabelStyle(Common.getNormalFont(), Common.createColor(255, 76, 139)));
        bottomLabel.setHeight(group.getHeight());
        // Width 0 with right alignment makes the text end at the x set next, whatever its length.
        bottomLabel.setWidth(0);
        bottomLabel.setAlignment(Align.right);
        bottomLabel.setX(group.getWidth() - Common.scale(5));
        group.addActor(bottomLabel);
        return group;
    }
}
