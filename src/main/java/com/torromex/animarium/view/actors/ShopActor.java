/*
 * Builds the shop screen as one scene2d group: a tinted background, a white bottom bar holding the
 * close label, four tab buttons and an add-drugs button, a decoration image pinned to the top, and
 * a single ArtifactsActor slide for the selected ShopArtifactType. Touching a tab calls scrollTo,
 * which fades the old slide out and removes it while a new slide fades in underneath the
 * decoration. While the group has a parent it subscribes to the static openRebuyActor subject and
 * opens a RebuyActor for each artifact emitted; losing the parent unsubscribes. The constructor
 * reads the texture atlas and the i18n bundle with AssetManager.get, so both must already be
 * loaded.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.artifact.Artifact;
import com.torromex.animarium.model.artifact.ShopArtifactType;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.animarium.view.events.Notification;
import com.torromex.animarium.view.widgets.FontsGroup;

import rx.Subscription;
import rx.subjects.PublishSubject;

public class ShopActor extends Group {
    /**
     * Height of the bottom bar; slides are placed above it and made this much shorter than the
     * shop.
     */
    private static final float paddingBottom = 52.0f;
    /**
     * Shared by every instance: an artifact emitted here opens a rebuy dialog in whichever
     * ShopActor is currently subscribed through setParent.
     */
    public final static PublishSubject<Artifact> openRebuyActor = PublishSubject.create();

    private final static String TAG = ShopActor.class.getSimpleName();
    private Array<Button> slideButtons = new Array<Button>();
    private final AssetManager assetManager;
    private final Image decoration;
    private Subscription rebuySubscription;
    private ArtifactsActor currentSlide;

    public ShopActor(AssetManager assetManager) {
        this.assetManager = assetManager;
        final Color shopColor = Common.createColor(225, 229, 237);
        assetManager.load(Common.getCurrentImageFolder() + "shop-decoration.png",
                Texture.class);
        // Blocks until every queued asset is loaded, so the get of the decoration texture further
        // down succeeds.
        assetManager.finishLoading();

        // The shop spans the full world width and the world height minus 64.
        setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight() - 64.0f);
        Image background = new Image(Common.getTexture(shopColor));
        background.setSize(getWidth(), getHeight());
        addActor(background);

        Image panel = new Image(Common.getTexture(Color.WHITE));
        panel.setSize(IdiotsGame.getWorldWidth(), paddingBottom);
        addActor(panel);

        FontsGroup fontsGroup = new FontsGroup();
        fontsGroup.setSize(getWidth(), paddingBottom);

        TextureRegion bgTexture = assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("button-gray-38h-bg");
        // NinePatch arguments are left, right, top and bottom split sizes, each passed through
        // Common.realScaleToInt.
        NinePatch patch = new NinePatch(bgTexture,
                Common.realScaleToInt(16f), Common.realScaleToInt(16f),
                Common.realScaleToInt(6f), Common.realScaleToInt(18f));
        Label.LabelStyle style = new Label.LabelStyle(Common.getLargeFont(), Color.WHITE);
        style.background = new NinePatchDrawable(patch);

        Label closeButton = new Label("\u00D7", style);
        closeButton.setAlignment(Align.center);
        closeButton.setSize(Common.scale(80),
                Common.scale(60));
        closeButton.setY(-10);
        closeButton.addListener(new ButtonInputListener(closeButton) {
            @Override
            public void action() {
                // Closing is done only by publishing Blackout.NONE; this actor never removes
                // itself.
                MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
            }
        });
        fontsGroup.addActor(closeButton);

        float scaleIconSize = Common.scale(38.0f);

        TextureRegionDrawable d = new TextureRegionDrawable(assetManager
                .get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("shop-tab-suggest"));
        Button suggest = new Button(d, d, new TextureRegionDrawable(assetManager
                .get(Common.getCurrentPack(),
                        TextureAtlas.class)
                .findRegion("shop-tab-active-suggest")));
        suggest.setSize(scaleIconSize, scaleIconSize);
        // Centers the tab row: four 38-wide tabs with three 4-wide gaps make 4*38 + 3*4 = 164.
        suggest.setPosition((IdiotsGame.getWorldWidth() - 164.0f) / 2, 7.0f);
        // Starts checked because the first slide shown is ShopArtifactType.values()[0].
        suggest.setChecked(true);
        // The index passed to each listener is an index into ShopArtifactType.values(), so tab
        // order must match the enum order.
        suggest.addListener(new SlideButtonInputListener(suggest, 0));

        d = new TextureRegionDrawable(assetManager
                .get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("shop-tab-energy"));
        Button energy = new Button(d, d, new TextureRegionDrawable(assetManager
                .get(Common.getCurrentPack(),
                        TextureAtlas.class)
                .findRegion("shop-tab-active-energy")));
        energy.setSize(scaleIconSize, scaleIconSize);
        energy.setPosition(suggest.getX() + 38.0f + 4.0f, 7.0f);
        energy.addListener(new SlideButtonInputListener(energy, 1));

        d = new TextureRegionDrawable(assetManager
                .get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("shop-tab-brains"));
        Button brain = new Button(d, d, new TextureRegionDrawable(assetManager
                .get(Common.getCurrentPack(),
                        TextureAtlas.class)
                .findRegion("shop-tab-active-brains")));
        brain.setSize(scaleIconSize, scaleIconSize);
        brain.setPosition(energy.getX() + 38.0f + 4.0f, 7.0f);

        // With no sacrifices the brain tab shows the "flyAway" notification and returns false, so
        // scrollTo never runs and the tab is not checked.
        brain.addListener(new SlideButtonInputListener(brain, 2) {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if(GameManager.getInstance().getGameModel().getSacrificeCount() == 0) {
                    MainScreenEvents.instance().getNotifications().onNext(new Notification(
                            Notification.Type.INFORMATION,
                            assetManager.get("i18n/bundle", I18NBundle.class).get("flyAway")
                    ));
                    return false;
                } else {
                    return super.touchDown(event, x, y, pointer, button);
                }
            }
        });

        d = new TextureRegionDrawable(assetManager
                .get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("shop-tab-drugs"));
        Button drugs = new Button(d, d, new TextureRegionDrawable(assetManager
                .get(Common.getCurrentPack(),
                        TextureAtlas.class)
                .findRegion("shop-tab-active-drugs")));
        drugs.setSize(scaleIconSize, scaleIconSize);
        drugs.setPosition(brain.getX() + 38.0f + 4.0f, 7.0f);
        drugs.addListener(new SlideButtonInputListener(drugs, 3));

        fontsGroup.addActor(suggest);
        fontsGroup.addActor(energy);
        fontsGroup.addActor(brain);
        fontsGroup.addActor(drugs);
        // scrollTo goes through this array to uncheck every tab before the touched one is
        // rechecked.
        slideButtons.add(suggest);
        slideButtons.add(energy);
        slideButtons.add(brain);
        slideButtons.add(drugs);

        bgTexture = assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("button-drugs-38h-bg");
        patch = new NinePatch(bgTexture,
                Common.realScaleToInt(16f), Common.realScaleToInt(16f),
                Common.realScaleToInt(6f), Common.realScaleToInt(18f));

        style = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
        // Table used as a button; its action opens the donate blackout with value 0.
        Table AddDrugs = new Table();
        AddDrugs.setTouchable(Touchable.enabled);
        AddDrugs.setSize(Common.scale(80),
                Common.scale(60));
        AddDrugs.addListener(new ButtonInputListener(AddDrugs) {
            @Override
            public void action() {
                MainScreenEvents.instance().getBlackouts().onNext(Blackout.OPEN_DONATE.setValue(0));
            }
        });
        Label label = new Label("+", style);
        label.setAlignment(Align.right);
        Image drugImage = new Image(assetManager
                .get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion("cur-drugs"));
        AddDrugs.add(drugImage).width(Common.scale(24)).height(Common.scale(24)).padRight(Common.scale(9));
        AddDrugs.add(label).expand().right().padRight(Common.scale(9));
        AddDrugs.setBackground(new NinePatchDrawable(patch));
        // The x offset uses the width set before pack, Common.scale(80) unscaled, not the packed
        // width; pack then resizes the table to its contents, and the height is forced back to
        // Common.scale(60).
        AddDrugs.setPosition(IdiotsGame.getWorldWidth()
                - Common.unscale(AddDrugs.getWidth()), closeButton.getY());
        AddDrugs.pack();
        AddDrugs.setHeight(Common.scale(60));
        fontsGroup.addActor(AddDrugs);

        Texture texture = assetManager.get(Common.getCurrentImageFolder() +
                "shop-decoration.png", Texture.class);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        decoration = new Image(texture);
        // Keeps the texture's aspect ratio at full world width: a 720x200 texture in a 360-wide
        // world gets height 360*200/720 = 100.
        final float height = IdiotsGame.getWorldWidth() * decoration.getHeight()
                / decoration.getWidth();
        decoration.setSize(IdiotsGame.getWorldWidth(), height);
        decoration.setPosition(0, getHeight() - decoration.getHeight());

        // createArtifactsActor returns a fully transparent slide, so the instant fadeIn makes the
        // first slide visible at once.
        currentSlide = createArtifactsActor(ShopArtifactType.values()[0]);
        currentSlide.addAction(Actions.fadeIn(0.0f));
        // Child order is drawing order: the slide first, the decoration over it, then the bottom
        // bar on top.
        addActor(currentSlide);
        addActor(decoration);
        addActor(fontsGroup);

        // Cancels every event so touches don't pass through the shop.
        addListener((Event event) -> {
            event.cancel();
            return false;
        });
    }

    /**
     * Sizes the slide to the area above the bottom bar and hands it the decoration height. The
     * slide starts transparent, so every caller has to fade it in.
     */
    private ArtifactsActor createArtifactsActor(ShopArtifactType value) {
        ArtifactsActor artifactsActor = new ArtifactsActor(assetManager, decoration.getHeight(),
                value);
        artifactsActor.setSize(getWidth(), getHeight() - paddingBottom);
        artifactsActor.setPosition(0, paddingBottom);
        artifactsActor.addAction(Actions.fadeOut(0.0f));
        artifactsActor.updateChildren();
        return artifactsActor;
    }

    /**
     * Does nothing when the requested type is already shown, so touching the active tab leaves the
     * slide in place.
     */
    private void scrollTo(int page) {
        ShopArtifactType nextType = ShopArtifactType.values()[page];
        if (currentSlide.getType() != nextType) {
            for (Button b : slideButtons) {
                b.setChecked(false);
            }
            final float duration = 0.3f;
            currentSlide.activateBatchColor();
            // The old slide is removed only after its 0.3 s fade ends, so for that time both
            // slides are children and drawn together.
            currentSlide.addAction(Actions.sequence(Actions.fadeOut(duration), Actions.removeActor()));
            currentSlide = createArtifactsActor(nextType);
            addActor(currentSlide);
            // setZIndex moves the new slide to the decoration's index and pushes the decoration up
            // one, so the slide draws below the decoration and the bar.
            currentSlide.setZIndex(decoration.getZIndex());

            currentSlide.addAction(Actions.fadeIn(duration));
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // Fades the whole shop in each time it is added to a stage.
            addAction(Actions.fadeIn(0.3f));
        }
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if(parent != null) {
            // Refreshes the slide contents each time the shop is attached to a parent.
            currentSlide.updateChildren();
            // Drops any earlier subscription first, so repeated attaches do not open two rebuy
            // dialogs for one artifact.
            if(rebuySubscription != null && !rebuySubscription.isUnsubscribed()) {
                rebuySubscription.unsubscribe();
            }
            rebuySubscription = openRebuyActor.subscribe((artifact) -> {
                RebuyActor rebuyActor = new RebuyActor(assetManager, true);
                // If buyArtifactForDrugs reports too few drugs, the donate blackout opens with the
                // artifact's drugs price, or 0 when that price is null.
                rebuyActor.setNeedDrugs(artifact.getDrugsPrice(), () -> {
                    boolean isEnough = GameManager.getInstance()
                            .buyArtifactForDrugs(artifact);
                    if(!isEnough) {
                        MainScreenEvents.instance().getBlackouts().onNext(
                                Blackout.OPEN_DONATE.setValue(
                                        artifact.getDrugsPrice() != null
                                                ? artifact.getDrugsPrice().intValue() : 0));
                    }
                });
                addActor(rebuyActor);
            });
        } else {
            // Detaching ends the subscription, so a detached shop does not react to
            // openRebuyActor.
            if(rebuySubscription != null) {
                rebuySubscription.unsubscribe();
            }
        }
    }

    /**
     * Tab listener: scrolls to its page and then checks its own button. Returning false means the
     * listener does not keep the touch, so it gets no touchUp.
     */
    private class SlideButtonInputListener extends InputListener {
        private final int position;
        private final Button suggest;

        public SlideButtonInputListener(Button suggest, int position) {
            this.suggest = suggest;
            this.position = position;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            scrollTo(position);
            suggest.setChecked(true);
            return false;
        }
    }
}
