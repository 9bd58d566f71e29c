/*
 * Displays one collector slot as either an empty placeholder image or an animated character with
 * an energy heart, a formatted value label, a progress bar and a boost badge. The constructor
 * builds the children through makeView and then subscribes to GameManager streams, so collector,
 * ruby, boost and artifact events re-run checkState or start boost visuals. checkState picks which
 * children are visible, but it does nothing while a fade started by showActor is running.
 * updateBoostValue toggles the inner-boost badge and a repeating pulse effect for temporary
 * boosts. act stretches the fill bar every frame, and taps call collect, which asks GameManager
 * for income and publishes a MoneyFlyEvent.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Timer;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.view.OriginActorValue;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.MoneyFlyEvent;
import com.torromex.animarium.view.widgets.BoostStarSky;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.math.BigInteger;

public class CollectorActor extends Group {

    /**
     * Fixed height of the slot; the heart is placed 21 units below this top edge.
     */
    public static final int HEIGHT = 140;

    private static final String TAG = CollectorActor.class.getSimpleName();

    private TextureAtlas atlas;
    private Collector collector;
    private TextureRegionDrawable progressBg;
    private TextureRegionDrawable progressFullBg;
    private Group collectEnergy = new FontsGroup();
    private Image energy;
    private Label count;
    private Image progress;
    private Image progressBackground;
    private IdiotActor baseActor;
    private Image boostBackground;
    private FontsGroup fontsGroup;
    private Label collectorBonus;
    private Image emptyActor;
    /**
     * Runs when a showActor fade ends: it clears appear, then re-applies checkState so that any
     * event that arrived during the fade is reflected.
     */
    private Runnable stopAppear = new Runnable() {
        @Override
        public void run() {
            appear = false;
            checkState();
        }
    };

    /**
     * True while a showActor fade is in progress; checkState skips all visibility changes while it
     * is set.
     */
    private boolean appear;

    /**
     * The forever pulse action added to this group while the temporary boost is above 1; null
     * means no loop is running, which prevents a second loop from being added.
     */
    private RepeatAction boostFx;

    /**
     * Pool of pulse images with an initial capacity of 3. newObject reads atlas, so the pool can
     * only be used after makeView has assigned it.
     */
    private Pool<Image> boostFxPool = new Pool<Image>(3) {
        private float size = 24;

        @Override
        protected Image newObject() {
            final Image energy = new Image(atlas.findRegion("boost-fx"));
            energy.setSize(size, size);
            energy.setOrigin(size / 2, size / 2);
            return energy;
        }

        @Override
        protected void reset(Image object) {
            super.reset(object);
            object.setSize(size, size);
            object.setScale(1);
            object.addAction(Actions.alpha(1));
        }
    };
    private AssetManager assetManager;
    /**
     * True while the 15-second timer started by showBoostAnimation is pending; while set,
     * updateBoostValue will not switch the character's boost animation off.
     */
    private boolean commonBoostAnimation;
    private Timer.Task commonBoostTask;

    public CollectorActor(AssetManager assetManager, Collector collector) {
        this.assetManager = assetManager;
        this.collector = collector;

        makeView(assetManager);
        checkState();

        // Calls checkState for events of this exact collector instance (compared by reference) and
        // for every ruby event.
        GameManager.getInstance().getCollectorEvents().filter(collectorEvent -> collectorEvent.collector == collector)
                .map(collectorEvent -> (Object) null)
                .mergeWith(GameManager.getInstance().getRubbyEvents())
                .subscribe(ignore -> checkState());

        // Boost events with collectorId -1 apply to every slot; those events, events for this
        // collector's id and ruby events that emit true all start the common boost animation.
        GameManager.getInstance().getBoostsEvents().filter(prise -> prise.collectorId == -1
                || collector != null && prise.collectorId == collector.getId())
                .map(prise -> (Object) null)
                .mergeWith(GameManager.getInstance().getRubbyEvents().filter(rubbyRun -> rubbyRun))
                .subscribe(ignore -> {
                    showBoostAnimation();
                });

        GameManager.getInstance().getArtifactsUpdate().subscribe(artifactEvent -> {
            checkState();
        });

    }

    /**
     * Does nothing until makeView has created baseActor. Repeated triggers cancel the pending
     * task, which restarts the 15-second window. When the window ends, updateBoostValue decides
     * whether the animation stays on, because it only switches it off when there are no items or
     * the temporary boost is 1 or less.
     */
    private void showBoostAnimation() {
        if (baseActor != null) {
            commonBoostAnimation = true;
            baseActor.changeBoostAnimation(true);
            if (commonBoostTask != null) {
                commonBoostTask.cancel();
            }
            commonBoostTask = Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    commonBoostAnimation = false;
                    updateBoostValue();
                }
            }, 15);
        }
    }

    /**
     * Order matters here: atlas must be assigned first, and baseActor must exist before setSize.
     * The getWidth override reports the base actor's width until emptyActor is assigned, so every
     * position computed before that point uses that width.
     */
    protected void makeView(AssetManager assetManager) {
        atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);

        baseActor = new IdiotActor(collector.getId());
        this.setSize(baseActor.getWidth(), HEIGHT);
        this.setOrigin(baseActor.getWidth() / 2, baseActor.getWidth() / 2);
        this.boostBackground = new BoostStarSky(
                atlas.findRegion("boost-bg"), atlas.findRegion("boost-bg-fx"));
        // The star background is 62x188, taller than HEIGHT, and it is added before baseActor so
        // that it draws behind the character.
        this.boostBackground.setSize(62, 188);
        this.boostBackground.setX((getWidth() - boostBackground.getWidth()) / 2);
        this.boostBackground.setVisible(false);

        // добавляем боостовый фон
        this.addActor(this.boostBackground);
        this.addActor(baseActor);

        // создаем сердце
        this.energy = new Image(atlas.findRegion("cur-energy"));
        // Sizes are multiplied by the game scale, while positions divide it back out, so x and y
        // values stay in unscaled units.
        float startSize = 24 * IdiotsGame.getScale();
        this.energy.setSize(startSize, startSize);
        this.energy.setOrigin(startSize / 2, startSize / 2);
        this.energy.addAction(Common.getHeartAnimation());

        // размещаем сердце
        this.energy.setPosition((getWidth() - energy.getWidth() / IdiotsGame.getScale()) / 2, CollectorActor.HEIGHT - 21);


        // создаем количество
        BitmapFont normalBlueFont = Common.getNormalFont();

        Label.LabelStyle stl = new Label.LabelStyle(normalBlueFont, Common.getBlueColor());
        // The text starts null and is filled by checkState. With zero width and centre alignment
        // placed at the middle x, the label centres itself on that point.
        this.count = new Label(null, stl);
        this.count.setAlignment(Align.center);
        this.count.setSize(0, 18 * IdiotsGame.getScale());
        // Sits directly below the heart: the heart's y minus the label height in unscaled units.
        this.count.setPosition(this.getWidth() / 2, energy.getY() - count.getHeight() / IdiotsGame.getScale());


        // создаем полоску  прогресса
        progressBg = new TextureRegionDrawable(
                atlas.findRegion("progress-2h-energy-bg"));
        // checkState swaps between these two drawables depending on whether the collector is full.
        progressFullBg = new TextureRegionDrawable(
                atlas.findRegion("progress-2h-energy-full-bg"));
        this.progressBackground = new Image();
        this.progressBackground.setSize(36 * IdiotsGame.getScale(), 12 * IdiotsGame.getScale()); //36x12
        this.progressBackground.setPosition((getWidth() - progressBackground.getWidth() / IdiotsGame.getScale()) / 2,
                count.getY() - progressBackground.getHeight() / IdiotsGame.getScale());

        // заливка
        TextureRegion progressTexture = atlas.findRegion("progress-2h-energy-fill");
        // The 2-pixel left and right insets keep the end caps intact while act stretches the
        // width, for example 28 * 0.5 * scale = 14 * scale when getPercent returns 0.5.
        NinePatch nine = new NinePatch(progressTexture, 2, 2, 0, 0);
        this.progress = new Image(nine);
        this.progress.setSize(0, 2 * IdiotsGame.getScale());
        // The fill is offset 4 by 6 units inside the background frame.
        this.progress.setPosition(this.progressBackground.getX() + 4,
                this.progressBackground.getY() + 6); //4x6


        // собираем все вместе
        collectEnergy.addActor(this.energy);
        collectEnergy.addActor(this.count);
        collectEnergy.addActor(this.progressBackground);
        collectEnergy.addActor(this.progress);

        // collectEnergy spans the whole slot, so its children keep the coordinates computed above.
        collectEnergy.setSize(this.getWidth(), this.getHeight());
        addActor(collectEnergy);

        // Shown when the collector has no items. Because emptyActor is now assigned, getWidth
        // returns 80 for an empty slot, so x = (80 - 49) / 2 = 15.5.
        emptyActor = new Image(atlas.findRegion("unit-new"));
        emptyActor.setSize(49, 104);
        emptyActor.setX((getWidth() - emptyActor.getWidth()) / 2);
        addActor(emptyActor);

        fontsGroup = new FontsGroup();
        addActor(fontsGroup);

        // подписываемся на изменения значение
        GameManager.getInstance().getBoostsEvents().filter(boostPrise -> {
            return boostPrise.collectorId == collector.getId();
        }).map(boostPrise -> true)
                .mergeWith(GameManager.getInstance().getRubbyEvents())
                .subscribe(ignore -> {
                    updateBoostValue();
                });

        // добавляем коллекционерный буст
        Label.LabelStyle style = new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor());
        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);
        TextureRegion region = atlas.findRegion("mark-blue-bg");
        // The insets are converted with the real scale, and s maps the region's pixel width onto
        // Common.scale(54f) so that the badge background matches the UI scale.
        NinePatch patch = new NinePatch(region,
                Common.realScaleToInt(10), Common.realScaleToInt(10),
                Common.realScaleToInt(1), Common.realScaleToInt(3));
        float s = Common.scale(54f) / region.getRegionWidth();
        patch.scale(s, s);
        style.background = new NinePatchDrawable(patch);
        collectorBonus = new Label(null, style);
        collectorBonus.setY(12);
        fontsGroup.addActor(collectorBonus);

        // Runs once here so the badge reflects existing boosts before any event arrives.
        updateBoostValue();

        // An invisible hit area spanning the slot from the bottom to the heart's top edge. It is
        // added after the visible children so it lies on top and receives taps.
        Actor tapActor = new Actor();
        tapActor.setSize(getWidth(), energy.getY() + (Common.unscale(energy.getHeight())));
        addActor(tapActor);
        tapActor.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                collect(true);
            }
        });
    }

    /**
     * For an empty slot it optionally shakes the placeholder by -10, +20 and -10, which returns it
     * to its start position. Otherwise GameManager collects income; a zero result does nothing,
     * while a positive one plays the tap animation, sends a money-fly event from the heart and
     * plays the collector's sound.
     */
    public void collect(boolean playDeclineAnimation) {
        if (collector != null) {
            if (!collector.hasItems()) {
                if (playDeclineAnimation) {
                    emptyActor.addAction(Actions.sequence(
                            Actions.moveBy(-10, 0, 0.1f),
                            Actions.moveBy(20, 0, 0.1f),
                            Actions.moveBy(-10, 0, 0.1f)
                    ));
                }
            } else {
                // собираем value
                BigInteger collect = GameManager.getInstance().collectIncome(collector.getId());

                // если есть игрок сам собрал.
                if (collect.compareTo(BigInteger.ZERO) > 0) {
                    // анимация
                    baseActor.playAnimation(IdiotActor.Animations.TAP);

                    // пуляем сообщение
                    OriginActorValue actorValue = (OriginActorValue) energy.getUserObject();
                    // The heart's stored origin is converted in place from this group's local
                    // space to stage space, so the flying money starts at the heart on screen.
                    Vector2 coord = new Vector2(actorValue.x, actorValue.y);
                    localToStageCoordinates(coord);
                    MainScreenEvents.instance().getMoneyFlyEvents()
                            .onNext(new MoneyFlyEvent(coord, collect));

                    Common.playSound(Common.getIdiotSound(collector.getId()));
                }

            }
        }
    }

    /**
     * Two independent checks: one for the permanent inner boost (the badge) and one for the
     * temporary boost (the pulse and star background).
     */
    private void updateBoostValue() {
        int boost = collector.computeInnerBoost();
        if (collector.hasItems() && boost > 1) {
            collectorBonus.setVisible(true);
            // For example, a boost of 3 shows "×3". pack sizes the label, and the centred x is
            // stored in its user object for fontsGroup to position it.
            collectorBonus.setText("×" + boost);
            collectorBonus.pack();
            OriginActorValue value = (OriginActorValue) collectorBonus.getUserObject();
            float x = (getWidth() - Common.unscale(collectorBonus.getWidth())) / 2;
            collectorBonus.setUserObject(value.x(x));
            fontsGroup.recalculateChildrenPositions();
            baseActor.changeBoostAnimation(true);
        } else {
            collectorBonus.setVisible(false);
        }

        // The temporary boost reuses the same variable; the loop is created only once while the
        // boost stays above 1.
        boost = collector.computeTemporallyBoost();
        if (collector.hasItems() && boost > 1) {
            if (boostFx == null) {
                count.getStyle().fontColor = Color.WHITE;
                // A pulse is spawned every 0.6 seconds and fades over 1.8 seconds, so about three
                // pulses (1.8 / 0.6) overlap at any time, which matches the pool's initial
                // capacity.
                boostFx = Actions.forever(
                        Actions.sequence(
                                Actions.run(() -> {
                                    float time = 1.8f;
                                    Image fx = boostFxPool.obtain();
                                    OriginActorValue actorValue = (OriginActorValue) energy.getUserObject();
                                    fx.setPosition(actorValue.x, actorValue.y);
                                    addActor(fx);
                                    // Gives the pulse the heart's z-index so that it draws at the
                                    // heart's depth in the stacking order.
                                    fx.setZIndex(energy.getZIndex());
                                    fx.addAction(Actions.sequence(
                                            Actions.parallel(
                                                    Actions.scaleBy(4f, 4f, time),
                                                    Actions.alpha(0f, time)),
                                            Actions.removeActor(),
                                            Actions.run(() -> boostFxPool.free(fx))));
                                }),
                                Actions.delay(0.6f)
                        )
                );
                addAction(boostFx);
            }

            boostBackground.setVisible(true);
        } else {
            // The character's animation stays on while a common boost window from
            // showBoostAnimation is still pending.
            if (!commonBoostAnimation) {
                baseActor.changeBoostAnimation(false);
            }
            boostBackground.setVisible(false);
            if (boostFx != null) {
                count.getStyle().fontColor = Common.getBlueColor();
                // finish ends the forever loop so it is dropped on the next act; pulses already
                // spawned still complete their own fade and return to the pool.
                boostFx.finish();
                boostFx = null;
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The fill width is recomputed every frame from getPercent, but only while the collector
        // has items.
        if (collector != null && collector.hasItems())
            progress.setWidth(28 * collector.getPercent() * IdiotsGame.getScale());
    }

    /**
     * While a showActor fade runs, appear is true and this whole method is skipped; stopAppear
     * calls it again at the end. With no items only the placeholder is shown, and the boost state
     * is not refreshed in that case.
     */
    protected void checkState() {
        if (!appear) {
            if (collector.hasItems()) {
                collectEnergy.setVisible(true);
                if (collector.hasValue()) {
                    energy.setVisible(true);
                    count.setVisible(true);

                    // The value is formatted by Common.coolFormatString before it is shown under
                    // the heart.
                    String text = Common.coolFormatString(collector.getValue());
                    count.setText(text);
                } else {
                    energy.setVisible(false);
                    count.setVisible(false);
                }
                baseActor.setVisible(true);
                emptyActor.setVisible(false);
                updateBoostValue();
            } else {
                collectEnergy.setVisible(false);
                baseActor.setVisible(false);
                emptyActor.setVisible(true);
            }

            if (collector.isFull()) {
                progressBackground.setDrawable(progressFullBg);
            } else {
                progressBackground.setDrawable(progressBg);
            }
        }

    }

    @Override
    public float getWidth() {
        // An empty slot reports 80 once emptyActor exists; a slot with items reports the
        // character's width. The result flips as soon as hasItems changes, even before showActor
        // runs.
        float width = this.baseActor != null ? this.baseActor.getWidth() : super.getWidth();
        float emptyWidth = this.emptyActor != null ? 80 : super.getWidth();
        return collector.hasItems() ? width : emptyWidth;
    }

    @Override
    public String getName() {
        // The name is looked up from the asset manager and the collector on every call.
        return Common.getIdiotName(assetManager, collector);
    }

    public Collector getCollector() {
        return collector;
    }

    /**
     * Cross-fades over 0.3 seconds only when the visible child does not match the item state, and
     * sets appear so that events cannot alter visibility mid-fade. Whatever the fade leaves, such
     * as the faded-out placeholder or the energy group, is settled by checkState through
     * stopAppear.
     */
    public void showActor() {
        if (collector.hasItems() && !baseActor.isVisible()) {
            appear = true;
            emptyActor.addAction(Actions.fadeOut(0.3f));
            baseActor.setVisible(true);
            baseActor.addAction(Actions.sequence(
                    Actions.alpha(0),
                    Actions.fadeIn(0.3f),
                    Actions.run(stopAppear)
            ));
            collectEnergy.setVisible(true);
            collectEnergy.addAction(Actions.sequence(
                    Actions.alpha(0),
                    Actions.fadeIn(0.3f)
            ));
        } else if ((!collector.hasItems()) && !emptyActor.isVisible()) {
            appear = true;
            baseActor.setVisible(false);
            emptyActor.setVisible(true);
            emptyActor.addAction(Actions.sequence(
                    Actions.alpha(0),
                    Actions.fadeIn(0.3f),
                    Actions.run(stopAppear)
            ));
        }
    }

    /**
     * True when the collector holds a value that collect could gather.
     */
    public boolean haveMessage() {
    return collector.hasValue();
    }

    public void showBuy() {
        baseActor.playAnimation(IdiotActor.Animations.UPGRADE);
    }
}
