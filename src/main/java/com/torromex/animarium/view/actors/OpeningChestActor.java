/*
 * Shows a full-screen chest that opens to reveal a paged list of prizes and closes again. The
 * constructor loads the chest textures and builds a cap group and a body group, each from two
 * nine-patch halves, plus a glow, a paging scroll pane and a "next" label, all starting out
 * transparent. openChest fills the pane with one actor per prize and a row of page dots, then runs
 * the timed sequence: the chest swings up, the halves part and the contents fade in. The next
 * label steps through the prizes and, on the last one, calls closeChest, which snaps the chest
 * shut, drops it off-screen, removes this actor and posts CLOSE_CHEST. openChest must run before
 * closeChest, because closeChest fades the slider that openChest creates.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.model.Chest;
import com.torromex.animarium.model.pricses.BoostPrise;
import com.torromex.animarium.model.pricses.ChestPrise;
import com.torromex.animarium.model.pricses.IdiotsPrise;
import com.torromex.animarium.model.pricses.ResourcePrice;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.ViewEvents;
import com.torromex.animarium.view.widgets.DiscreteScrollPane;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.util.ArrayList;
import java.util.List;

public class OpeningChestActor extends Group {

    private static final String TAG = OpeningChestActor.class.getSimpleName();

    /**
     * Horizontal pitch between page-dot origins; each dot is 8 wide, so neighbouring dots have a 6
     * unit gap.
     */
    private static final int ELEMENT_WIDTH = 14;
    /**
     * Baseline y of the page-dot row; the next label is laid out just below it.
     */
    private static final float ELEMENTS_Y = 179;

    /**
     * One dot per prize, indexed by scroll position so the scroll listener can dim the dot for the
     * page it lands on.
     */
    private final List<Image> scrollPoints = new ArrayList<>();

    private final AssetManager assetManager;
    private final Image background;
    private final Group chestCap;
    private final Group chestBody;
    private final float chestCapInitialY;
    private final float chestBodyInitialY;
    private final Image glow;
    private final DiscreteScrollPane<AnimatedGroup> scrollPane;
    private final Label nextButton;
    /**
     * Set by openChest; getScrollPosition depends on it to turn a scroll percentage into an index.
     */
    private int elementCount;
    private Group slider;
    public OpeningChestActor(AssetManager assetManager) {
        this.assetManager = assetManager;

        // Taken from the manager as already loaded; only the chest textures below are loaded here.
        I18NBundle bundle = assetManager.get("i18n/bundle", I18NBundle.class);

        // The 64 units removed from the world height leave a strip along the top that this actor
        // does not cover.
        setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight() - 64);

        background = new Image(Common.getTexture(Common.createColor(29, 32, 36)));
        background.setWidth(getWidth());
        // Starts with its bottom edge at mid-height; the opening animation grows it by the full
        // height and moves it down by half, so it ends at y 0.
        background.setPosition(0, getHeight() / 2);
        addActor(background);

        assetManager.load(Common.getCurrentImageFolder() + "chest-big-cap_0.png", Texture.class);
        assetManager.load(Common.getCurrentImageFolder() + "chest-big-cap_1.png", Texture.class);

        assetManager.load(Common.getCurrentImageFolder() + "chest-big-body_0.png", Texture.class);
        assetManager.load(Common.getCurrentImageFolder() + "chest-big-body_1.png", Texture.class);

        assetManager.load(Common.getCurrentImageFolder() + "chest-big-glow-fx.png", Texture.class);

        // Blocks until the five chest textures are loaded, so the get calls below cannot fail for
        // lack of loading.
        assetManager.finishLoading();


        float capHeight = 80;
        float boundScale;
        int xScale = Common.realScaleToInt(26);
        Texture cap = assetManager.get(Common.getCurrentImageFolder() + "chest-big-cap_0.png", Texture.class);
        cap.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Only the right xScale pixels stay fixed, so widening the left half stretches its outer
        // part and keeps the middle edge intact; the right half below mirrors this.
        NinePatch capPatch = new NinePatch(cap, 0, xScale, 0, 0);
        // Scales the patch so the texture height maps onto 80 units; the result is reused for the
        // right half, which is assumed to have the same height.
        boundScale = capHeight / cap.getHeight();
        capPatch.scale(boundScale, boundScale);
        Image capLeft = new Image(capPatch);
        // Each half is half the width plus 1 and the right one starts at the midpoint, so the two
        // overlap by one unit and no seam shows.
        capLeft.setSize(IdiotsGame.getWorldWidth() / 2 + 1, capHeight);


        cap = assetManager.get(Common.getCurrentImageFolder() + "chest-big-cap_1.png", Texture.class);
        cap.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        capPatch = new NinePatch(cap, xScale, 0, 0, 0);
        capPatch.scale(boundScale, boundScale);
        Image capRight = new Image(capPatch);
        capRight.setSize(IdiotsGame.getWorldWidth() / 2 + 1, capHeight);
        capRight.setX(IdiotsGame.getWorldWidth() / 2);

        chestCap = new Group();
        chestCap.addActor(capLeft);
        chestCap.addActor(capRight);
        chestCap.setSize(IdiotsGame.getWorldWidth(), capHeight);
        addActor(chestCap);

        int bottomXScale = Common.realScaleToInt(52);
        Texture body = assetManager.get(Common.getCurrentImageFolder() + "chest-big-body_0.png", Texture.class);
        body.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        float bodyHeight = 132;
        NinePatch bodyPatch = new NinePatch(body, bottomXScale, xScale, 0, 0);
        // boundScale is recomputed here from the body texture height, so the body halves scale to
        // 132 units independently of the cap.
        boundScale = bodyHeight / body.getHeight();
        bodyPatch.scale(boundScale, boundScale);
        Image bodyLeft = new Image(bodyPatch);
        bodyLeft.setSize(IdiotsGame.getWorldWidth() / 2 + 1, bodyHeight);

        body = assetManager.get(Common.getCurrentImageFolder() + "chest-big-body_1.png", Texture.class);
        body.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bodyPatch = new NinePatch(body, xScale, bottomXScale, 0, 0);
        bodyPatch.scale(boundScale, boundScale);
        Image bodyRight = new Image(bodyPatch);
        bodyRight.setSize(IdiotsGame.getWorldWidth() / 2 + 1, bodyHeight);
        bodyRight.setX(IdiotsGame.getWorldWidth() / 2);

        chestBody = new Group();
        chestBody.setSize(IdiotsGame.getWorldWidth(), bodyHeight);
        chestBody.addActor(bodyLeft);
        chestBody.addActor(bodyRight);
        addActor(chestBody);


        int hiddenHeight = 20;
        // Puts the closed chest in the vertical centre, with the body's top 20 units hidden behind
        // the cap. For a height of 576: cap y = (576 + 132 + 20) / 2 - 80 = 284, body y = 284 - 72
        // = 212, body top 344 inside the cap span 284 to 364, and the chest spans 212 to 364,
        // centred on 288.
        chestCapInitialY = (getHeight() + chestBody.getHeight() + hiddenHeight) / 2 - chestCap.getHeight();
        chestCap.setPosition(0, chestCapInitialY);
        chestBodyInitialY = chestCap.getY() - chestBody.getHeight() - hiddenHeight + chestCap.getHeight();
        chestBody.setPosition(0, chestBodyInitialY);

        Texture glowTexture = assetManager.get(Common.getCurrentImageFolder() + "chest-big-glow-fx.png", Texture.class);
        glowTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        glow = new Image(glowTexture);
        // Height keeps the texture's aspect ratio at full world width; the glow is then centred
        // vertically.
        float height = glowTexture.getHeight() * IdiotsGame.getWorldWidth() / glowTexture.getWidth();
        glow.setSize(IdiotsGame.getWorldWidth(), height);
        glow.setWidth(getWidth());
        glow.setY((getHeight() - height) / 2);

        // A zero-length fade sets alpha to 0 on the next act, so the glow is invisible until the
        // opening sequence fades it in.
        glow.addAction(Actions.fadeOut(0));
        addActor(glow);

        scrollPane = new DiscreteScrollPane<>();
        // Whenever the pane settles on a page, that page's prize actor starts its own animation.
        scrollPane.setDiscreteListener(o -> o.startAnimation());
        scrollPane.setSize(getWidth(), getHeight());
        scrollPane.addAction(Actions.fadeOut(0));
        addActor(scrollPane);

        TextureRegion bgTexture = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("button-drugs-38h-bg");
        NinePatch ninePatch = new NinePatch(bgTexture, Common.realScaleToInt(16), Common.realScaleToInt(16), Common.realScaleToInt(6), Common.realScaleToInt(18));

        Label.LabelStyle nextStyle = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
        nextStyle.background = new NinePatchDrawable(ninePatch);
        nextButton = new Label(bundle.get("next"), nextStyle);
        nextButton.addAction(Actions.alpha(0));
        nextButton.setSize(Common.scale(130), Common.scale(62));
        nextButton.setAlignment(Align.center);
        nextButton.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(nextButton.getWidth())) / 2,
                ELEMENTS_Y - Common.unscale(nextButton.getHeight()) - 20);
        nextButton.addListener(new ButtonInputListener(nextButton) {
            @Override
            public void action() {
                // At the last page the chest is closed first; scrollToNext still runs afterwards.
                if (getScrollPosition() == elementCount - 1) {
                    closeChest();
                }
                scrollPane.scrollToNext();
            }
        });

        FontsGroup fontsGroup = new FontsGroup();
        fontsGroup.addActor(nextButton);
        fontsGroup.setSize(getWidth(), ELEMENTS_Y);
        addActor(fontsGroup);
    }

    /**
     * Truncates the pane's 0 to 1 scroll percentage onto page indices. With 5 prizes and 0.74:
     * 0.74 × 4 = 2.96, giving 2, so a page counts only once fully reached.
     */
    private int getScrollPosition() {
        return (int)(scrollPane.getScrollPercentX() * (elementCount - 1));
    }

    public void openChest(Chest chest) {
        elementCount = chest.getPrises().size();
        TextureRegion pageTexture = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("page-active");
        // Centres the dot row. With width 360 and 5 prizes the row is 70 wide, startX is 145 and
        // the dots sit at 145, 159, 173, 187 and 201.
        float sliderElementsWidth = elementCount * ELEMENT_WIDTH;
        float startX = (getWidth() - sliderElementsWidth) / 2;

        slider = new Group();
        slider.addAction(Actions.fadeOut(0));
        addActor(slider);

        for (int i = 0; i < elementCount; i++) {
            ChestPrise p = (ChestPrise) chest.getPrises().get(i);
            AnimatedGroup element;
            // Picks the view by the prize's runtime type; each view receives the asset manager and
            // the cast prize.
            if (p instanceof ResourcePrice)
                element = new ResourcePriceActor(assetManager, (ResourcePrice)p);
            else if (p instanceof IdiotsPrise)
                element = new IdiotsPriseActor(assetManager, (IdiotsPrise)p);
            else if (p instanceof BoostPrise) {
                element = new BoostPriseActor(assetManager, (BoostPrise)p);
            } else {
                // Any other prize type aborts openChest partway, after earlier pages and dots were
                // already added.
                throw new RuntimeException("Unknown prise type");
            }
            // Each page is as big as this actor, so one prize fills the pane at a time.
            scrollPane.addElement(element).width(getWidth()).height(getHeight()).center();

            Image image = new Image(pageTexture);
            image.setSize(8, 8);
            image.setPosition(startX + i * ELEMENT_WIDTH, ELEMENTS_Y);
            // The first page starts dimmed as already seen, and its actor is stored so its
            // animation can be started once the contents fade in.
            if (i == 0) {
                image.addAction(Actions.alpha(0.3f));
                firstElement = element;
            }
            slider.addActor(image);

            scrollPoints.add(image);
        }

        TextureRegion pageBgTexture = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("page-base");
        Image selectedPage = new Image(pageBgTexture);
        selectedPage.setSize(16, 16);
        // The 16 unit marker is shifted by 4 on each axis so it centres on the 8 unit dot at index
        // 0.
        selectedPage.setPosition(startX - 4, ELEMENTS_Y - 4);
        slider.addActor(selectedPage);

        // On every scroll event, slides the marker to the current page over 0.2 s and fades that
        // page's dot to 0.3 alpha, where it stays.
        scrollPane.setScrollListener(event -> {
            int position = getScrollPosition();
            float pageX = startX + position * ELEMENT_WIDTH - 4;
            selectedPage.clearActions();
            selectedPage.addAction(Actions.moveTo(pageX, ELEMENTS_Y - 4, 0.2f));
            scrollPoints.get(position).addAction(Actions.alpha(0.3f, 0.2f));
        });

        float appearTime = 0.6f;
        float lidOpenTime = 0.4f;
        float additionalOpenTime = 0.4f;
        float additionalDelay = 0.1f;
        // Start the chest below the visible area so it can swing up into place
        chestCap.addAction(Actions.moveBy(0, -chestCapInitialY - chestCap.getHeight()));
        // Moved by the same amount as the cap, so the two keep their 72 unit offset while hidden
        // below the bottom edge.
        chestBody.addAction(Actions.moveBy(0, -chestCapInitialY - chestCap.getHeight()));
        background.setVisible(false);
        addAction(Actions.sequence(
                Actions.parallel(
                        Actions.run(() -> {
                            // The instant moves above were queued first, so this swing starts from
                            // the lowered position and overshoots slightly before settling closed.
                            chestCap.addAction(Actions.moveTo(0, chestCapInitialY, appearTime, new Interpolation.Swing(1.4f)));
                            chestBody.addAction(Actions.moveTo(0, chestBodyInitialY, appearTime, new Interpolation.Swing(1.4f)));
                        })
                ),
                Actions.delay(appearTime + additionalDelay),
                Actions.run(() -> {
                    background.setVisible(true);
                    // The halves part: the cap rises to the top edge and the body drops to y 50 -
                    // 132 = -82, so only 50 units of it stay on screen.
                    chestCap.addAction(Actions.moveTo(0, getHeight() - chestCap.getHeight(), lidOpenTime));
                    chestBody.addAction(Actions.moveTo(0, 50 - chestBody.getHeight(), lidOpenTime));

                    // Both background moves use lidOpenTime, so its top stays at the original top
                    // while its bottom follows the opening.
                    background.addAction(Actions.sizeBy(0, getHeight(), lidOpenTime));
                    background.addAction(Actions.moveBy(0, -getHeight() / 2, lidOpenTime));
                    addAction(Actions.sequence(
                            Actions.delay(additionalDelay),
                            Actions.run(() -> {
                                glow.addAction(Actions.fadeIn(additionalOpenTime));
                                scrollPane.addAction(Actions.fadeIn(additionalOpenTime));
                                slider.addAction(Actions.fadeIn(additionalOpenTime));
                                nextButton. addAction(Actions.fadeIn(additionalOpenTime));
                                // Delayed by the fade duration so the first prize animates only
                                // once it is fully visible.
                                firstElement.addAction(Actions.sequence(Actions.delay(additionalOpenTime), Actions.run(firstElement::startAnimation)));
                                // Resets the pane to the first page as the contents appear.
                                scrollPane.setScrollX(0);
                            })
                    ));
                })
        ));
    }

    /**
     * Set by openChest from the prize at index 0; the fade-in step of the opening sequence starts
     * its animation.
     */
    private AnimatedGroup firstElement;

    public void closeChest() {
        float closeTime = 0.6f;
        float additionalTime = closeTime / 4;
        // Negative distance equal to the cap's closed top edge, so the final move drops the cap
        // from its closed position to just below y 0.
        float openY = -chestCapInitialY - chestCap.getHeight();
        // Steps last 0.3, 0.075, 0.075 and 0.15 s, adding up to closeTime: slam shut, dip 30,
        // rebound 10, then fall away with an exponential ease.
        chestCap.addAction(Actions.sequence(
                Actions.moveTo(0, chestCapInitialY, closeTime / 2),
                Actions.moveBy(0, -30, closeTime / 8),
                Actions.moveBy(0, 10, closeTime / 8),
                Actions.moveBy(0, openY, closeTime / 4, Interpolation.exp10)
        ));
        chestBody.addAction(Actions.sequence(
                Actions.moveTo(0, chestBodyInitialY, closeTime / 2),
                Actions.moveBy(0, -30, closeTime / 8),
                Actions.moveBy(0, 10, closeTime / 8),
                Actions.moveBy(0, openY, closeTime / 4, Interpolation.exp10)
        ));
        // Keep the background stretched between the closing cap and body
        RepeatAction action = Actions.forever(Actions.run(() -> {
            background.setY(chestBody.getY() + chestBody.getHeight() / 2);
            // Spans from the body's middle to the cap's bottom plus 10. With cap at 284 and body
            // at 212: y = 278, height = 284 - 212 - 66 + 10 = 16.
            background.setHeight(chestCap.getY() - chestBody.getY() - chestBody.getHeight() / 2 + 10);
        }));
        background.addAction(action);
        // After closeTime the per-frame resize is finished so it stops running, and the background
        // is removed.
        background.addAction(Actions.sequence(Actions.delay(closeTime), Actions.run(action::finish), Actions.removeActor()));
        glow.addAction(Actions.fadeOut(additionalTime));
        scrollPane.addAction(Actions.fadeOut(additionalTime));
        slider.addAction(Actions.fadeOut(additionalTime));
        nextButton.addAction(Actions.fadeOut(additionalTime));
        // Removes this whole actor once the close animation has run its full length.
        addAction(Actions.sequence(Actions.delay(closeTime), Actions.removeActor()));

        // Posts CLOSE_CHEST after the same closeTime delay, using libGDX's Timer rather than the
        // stage's action clock.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                MainScreenEvents.instance().getViewEvents().onNext(ViewEvents.CLOSE_CHEST);
            }
        }, closeTime);

    }
}
