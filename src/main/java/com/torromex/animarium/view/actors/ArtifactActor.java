/*
 * Shows one shop row for an artifact and keeps it in step with the artifact's boost and the
 * player's balance. createArtifactView builds a complete row as a fresh FontsGroup and, as it
 * goes, records the price label, its currency color and the goods it costs; updatePriceColor and
 * setStage then read those fields. update swaps rows by building a new one behind the current one,
 * sweeping an effect image across, cross-fading the two and tweening this actor's height so the
 * parent list re-lays out smoothly. setStage keeps a goods-event subscription alive only while the
 * row is on a stage, so the price color follows the balance.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Boost;
import com.torromex.animarium.model.artifact.Artifact;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import rx.Subscription;

public class ArtifactActor extends Group {

    private static final String TAG = ArtifactActor.class.getSimpleName();

    /**
     * Alpha given to the target image, the icon and the description when the boost is activated
     * but not running (the faded state).
     */
    private static final float ALPHA = 0.5f;

    private final Artifact artifact;
    private final AssetManager assetManager;
    private FontsGroup currentView;
    /**
     * Currency color of the current price, set by createArtifactView and put back by
     * updatePriceColor whenever the balance covers the price.
     */
    private Color color;

    /**
     * Seconds shared by the effect sweep, the cross-fade and the height tween in update, so all
     * three finish together.
     */
    public static final float TIME = 0.6f;

    private Label priceLabel;
    /**
     * Goods whose events recolor the price; it stays null until a row is built in the price state,
     * and setStage subscribes only once it is set.
     */
    private GameManager.Goods priceGoods;
    private Subscription priceSubscription;

    public ArtifactActor(Artifact artifact, AssetManager assetManager) {
        this.artifact = artifact;
        this.assetManager = assetManager;

        // createArtifactView resizes this actor to a fixed height of 30, so the real height is
        // taken from the built view afterwards.
        currentView = createArtifactView();
        addActor(currentView);
        setHeight(currentView.getHeight());
    }

    public void update() {
        FontsGroup newView = createArtifactView();
        addActor(newView);
        // Z index 0 puts the new row under the old one, which fades out on top of it.
        newView.setZIndex(0);

        float oldHeight = currentView.getHeight();
        float newHeight = newView.getHeight();

        Image buyFx = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("shop-item-processing-fx"));
        // The effect covers whichever row is taller, and it starts one image-width left of the
        // origin so it slides in from outside the row.
        buyFx.setHeight(Math.max(oldHeight, newHeight));
        buyFx.setX(-buyFx.getWidth());

        addActor(buyFx);

        // The image travels the world width plus its own width in TIME seconds and ends fully past
        // the right side before it is removed. Meanwhile its alpha drops to 0 at once, rises over
        // 0.3 s and falls again over 0.3 s.
        buyFx.addAction(Actions.parallel(
                Actions.sequence(
                    Actions.moveBy(IdiotsGame.getWorldWidth() + buyFx.getWidth(), 0, TIME),
                    Actions.removeActor()
                ),
                Actions.sequence(
                    Actions.fadeOut(0.0f),
                    Actions.fadeIn(0.3f),
                    Actions.fadeOut(0.3f)
                )
        ));
        currentView.addAction(Actions.sequence(
                Actions.fadeOut(TIME),
                Actions.removeActor()
        ));
        newView.addAction(Actions.sequence(
                Actions.fadeOut(0.f),
                Actions.fadeIn(TIME)
        ));
        // From here on, setStage, activateBatchColor and the next update act on the new row, even
        // while the old one is still fading.
        currentView = newView;

        // Interpolates the height linearly over TIME; with an old height of 60 and a new one of
        // 90, the halfway point gives 60 + 30 * 0.5 = 75. The parent must be a VerticalGroup,
        // because the cast throws otherwise. It is laid out on every frame so the rows below
        // follow the change.
        addAction(new TemporalAction(TIME) {
            @Override
            protected void update(float percent) {
                float height = oldHeight + (newHeight - oldHeight) * percent;

                ArtifactActor.this.setHeight(height);
                ((VerticalGroup)ArtifactActor.this.getParent()).layout();
            }
        });
    }

    /**
     * Builds a row in one of three states. With no activated boost it shows the price in its
     * currency. With a running boost whose artifact time is not negative it shows a clock icon, a
     * progress bar and a countdown. Otherwise (eternal) it shows the activated mark with faded
     * parts. An artifact with negative time but no boost still gets the price state, because every
     * state test also checks the boost.
     */
    public FontsGroup createArtifactView() {
        Boost boost = GameManager.getInstance().getGameModel().getActivatedBoostForArtifact(artifact);
        boolean eternal = artifact.getTime() < 0 || (boost != null && !boost.isRun());
        FontsGroup fontsGroup = new FontsGroup();

        // Sizes this actor, not the new group, to the world width minus 16 and a height of 30 at x
        // 8. That width feeds the table and the progress bar below, and that height feeds the
        // first centering of the target image.
        this.setSize(IdiotsGame.getWorldWidth() - 16, 30);
        this.setX(8);


        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);

        fontsGroup.setUseBatchColor(false);

        Image idiot = null;
        float shift = 0;
        if (artifact.getTargetIdiot() >= 0) {
            // The region is named by the one-based target index, so target 0 loads region "1";
            // shift holds its width in unscaled units, and the table moves right by that amount.
            idiot = new Image(atlas.findRegion(Integer.toString(artifact.getTargetIdiot() + 1)));
            idiot.setSize(Common.scale(40), Common.scale(40));
            shift = Common.unscale(idiot.getWidth());
            if (boost != null && eternal) {
                idiot.addAction(Actions.alpha(ALPHA));
            }
        }

        Image icon = null;
        if (artifact.getIcon() != null) {
            icon = new Image(atlas.findRegion(artifact.getIcon()));
            icon.setSize(32, 32);
            if (boost != null && eternal) {
                icon.addAction(Actions.alpha(ALPHA));
            }
        }

        TextureRegion bgTexture;
        String regionName;
        if (boost == null) {
            regionName = "shop-item-bg";
        } else if (eternal) {
            regionName = "shop-item-gray-bg";
        } else {
            regionName = "shop-item-active-bg";
        }

        bgTexture = atlas.findRegion(regionName);

        // The background's bottom inset is 16 in the running state, leaving room for the progress
        // strip drawn inside it, and 8 in the other states.
        int bottomline = Common.realScaleToInt(16);
        NinePatch patch = new NinePatch(bgTexture, Common.realScaleToInt(6), Common.realScaleToInt(6),
                Common.realScaleToInt(6), boost != null && !eternal ? bottomline : Common.realScaleToInt(8));

        String boostDescription = Common.getArtifactDescription(assetManager, artifact);
        float padding = Common.scale(4);

        Color baseColor = Common.getBaseColor();
        Label text = new Label(boostDescription,
                new Label.LabelStyle(Common.getCustomSizeFont(13), baseColor));
        text.setWrap(true);

        if (boost != null && eternal) {
            text.addAction(Actions.alpha(ALPHA));
        }
        if (icon != null) {
            if (boost != null && eternal) {
                icon.addAction(Actions.alpha(ALPHA));
            }
        }

        Image iconImage;
        if (boost != null && eternal) {
            iconImage = new Image(atlas.findRegion("shop-item-activated"));
        } else {
            // Created only in the price state; the field keeps the latest label so
            // updatePriceColor and the subscription can recolor it.
            priceLabel = new Label(null,
                    new Label.LabelStyle(Common.getNormalFont(), null));
            priceLabel.setAlignment(Align.right);

            String labelText;

            // Each type picks the currency icon, price, color and goods together; any other type
            // throws.
            switch (artifact.getType()) {
                case DRUGS:
                    iconImage = new Image(atlas.findRegion("cur-drugs"));
                    labelText = Common.coolFormatString(artifact.getDrugsPrice());
                    color = Common.getGreenColor();
                    priceGoods = GameManager.Goods.DRUGS;
                    break;
                case BRAIN:
                    iconImage = new Image(atlas.findRegion("cur-brains"));
                    labelText =  Common.coolFormatString(artifact.getBrainPrice());
                    color = Common.getPinkColor();
                    priceGoods = GameManager.Goods.BRAIN;
                    break;
                case ENERGY:
                    iconImage = new Image(atlas.findRegion("cur-energy"));
                    labelText =  Common.coolFormatString(artifact.getEnergyPrice());
                    color = Common.getBlueColor();
                    priceGoods = GameManager.Goods.ENERGY;
                    break;
                default:
                    throw new RuntimeException("We should cover all possible branches.");
            }

            priceLabel.setText(labelText);
            priceLabel.setColor(color);
            // Switches the new label straight to gray if the balance is already short.
            updatePriceColor();
        }

        float iconSize = Common.scale(24);
        ClockActor clockActor = null;
        if (boost != null && !eternal) {
            clockActor = new ClockActor(assetManager);
            clockActor.addAction(Actions.scaleTo(2, 2));
        }

        Table table = new Table();

        if (icon != null) {
            table.add(icon).width(Common.scale(icon.getWidth())).height(Common.scale(icon.getHeight()));
        }
        // Without an icon, the text gets a left padding of 10 instead of 4.
        table.add(text).growX().padLeft(icon != null ? padding : Common.scale(10)).padRight(Common.scale(10)).align(Align.center);
        // The price column exists only when no boost is activated, which matches the only state
        // that creates priceLabel.
        if (boost == null) {
            table.add(priceLabel).width(Common.scale(30)).padRight(Common.scale(4));
        }
        if (boost != null && !eternal) {
            table.add(clockActor).width(iconSize).padRight(Common.scale(9));
        } else {
            table.add(iconImage).width(iconSize).height(iconSize).padRight(Common.scale(9));
        }

        table.setX(shift);
        table.setWidth(Common.scale(getWidth() - shift));

        if (idiot != null) {
            idiot.setY((getHeight() - idiot.getHeight()) / 2);
        }

        table.setBackground(new NinePatchDrawable(patch));

        fontsGroup.addActor(table);
        // The table is laid out first so the wrapping label gets its width; pack then yields the
        // text height that the row height is built on.
        table.layout();
        text.pack();
        float realHeight;

        float height = text.getHeight();
        // The running state adds 8 to the height and pads the table bottom by the background's
        // 16-unit inset plus 8, keeping the text clear of the progress strip.
        if (boost != null && !eternal) {
            table.padBottom(Common.realScaleToInt(16) + Common.scale(8));
            height += Common.scale(8);
        }

        // For example, text 40 high gives a row of 64 when idle, or 72 when running, before
        // scaling.
        height += Common.scale(24);

        realHeight = height;
        table.setHeight(realHeight);
        // The group height is stored in unscaled units; the constructor and update read it as the
        // row height.
        fontsGroup.setHeight(Common.unscale(realHeight));
        if (idiot != null) {
            // This second centering uses the final table height instead of the placeholder 30.
            idiot.setY(Common.unscale(table.getHeight() - idiot.getHeight()) / 2);
            fontsGroup.addActor(idiot);
        }

        if (boost != null && !eternal) {
            Group progressGroup = new Group();
            NinePatch ninePatch = new NinePatch(atlas.findRegion("progress-2h-black-bg"),
                    Common.realScaleToInt(1), Common.realScaleToInt(1), 0, 0);
            final Image background = new Image(ninePatch);
            background.setSize(Common.scale(getWidth() - shift) - Common.scale(80), Common.scale(2));
            progressGroup.addActor(background);

            ninePatch = new NinePatch(atlas.findRegion("progress-2h-black-fill"),
                    Common.realScaleToInt(1), Common.realScaleToInt(1), 0, 0);
            // The fill shrinks as the boost percent grows: at 0.25 it covers 75% of the track.
            // timeToUpdate starts at 0, so the first draw already replaces the 0.3 placeholder
            // width; after that the fill refreshes about once a second.
            final Image progress = new Image(ninePatch) {
                private float timeToUpdate;

                @Override
                public void draw(Batch batch, float parentAlpha) {
                    super.draw(batch, parentAlpha);
                    timeToUpdate -= Gdx.graphics.getDeltaTime();

                    if (timeToUpdate < 0) {
                        timeToUpdate = 1.0f;
                        this.setSize(background.getWidth() * (1.f - boost.getPercent()), background.getHeight());
                    }
                }
            };
            progressGroup.addActor(progress);
            progress.setSize(background.getWidth() * 0.3f, background.getHeight());
            // Starts 10 past the target image and centers the 2-unit bar vertically within the
            // bottom inset strip.
            progressGroup.setPosition(10 + shift, (Common.unscale(bottomline) - 2) / 2);

            final Label clock = new Label("00:00:00",
                    new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor())) {
                private float timeToUpdate;
                private SimpleDateFormat minutesFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);{
                    minutesFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                }

                @Override
                public void draw(Batch batch, float parentAlpha) {
                    super.draw(batch, parentAlpha);
                    timeToUpdate -= Gdx.graphics.getDeltaTime();

                    if (timeToUpdate < 0) {
                        timeToUpdate = 1.0f;
                        // nextActionTime is treated as seconds and formatted as a GMT time of day,
                        // so 3725 shows 01:02:05; like the bar, the text refreshes about once a
                        // second.
                        Date d = new Date((long) (1000 * boost.getNextActionTime()));
                        this.setText(minutesFormat.format(d));
                    }
                }
            };
            clock.setAlignment(Align.right);
            // Places the clock's right edge 12 from the row's right edge and centers it vertically
            // on the bar.
            clock.setPosition(getWidth() - Common.unscale(clock.getWidth()) - 12,
                    progressGroup.getY() - Common.unscale(clock.getHeight()) / 2 + Common.unscale(background.getHeight() / 2f));

            fontsGroup.addActor(progressGroup);
            fontsGroup.addActor(clock);
        }

        return fontsGroup;
    }

    /**
     * The price follows its goods while this row is on a stage, with one subscription however
     * often the view is rebuilt.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Every stage change drops the old subscription first, so detaching stops updates and
        // re-attaching never leaves two subscriptions running.
        if (priceSubscription != null) {
            priceSubscription.unsubscribe();
            priceSubscription = null;
        }
        // Subscribes only when on a stage with known price goods; the immediate call catches
        // balance changes made while the row was off stage.
        if (stage != null && priceGoods != null) {
            priceSubscription = GameManager.getInstance().getGoodsEvents()
                    .filter(goodsEvent -> goodsEvent.goods == priceGoods)
                    .subscribe(goodsEvent -> this.updatePriceColor());
            updatePriceColor();
        }
    }

    /**
     * Uses the currency color when the balance at least equals the price (100 drugs against a
     * price of 100 counts), and gray otherwise. It does nothing when no price label was ever
     * built.
     */
    public void updatePriceColor() {
        if (priceLabel != null) {
            BigInteger value;
            BigInteger neededPrice;
            switch (artifact.getType()) {
                case DRUGS:
                    value = GameManager.getInstance().getGameModel().getDrugs();
                    neededPrice = artifact.getDrugsPrice();
                    break;
                case BRAIN:
                    value = GameManager.getInstance().getGameModel().getBrains();
                    neededPrice = artifact.getBrainPrice();
                    break;
                case ENERGY:
                    value = GameManager.getInstance().getGameModel().getEnergy();
                    neededPrice = artifact.getEnergyPrice();
                    break;
                default:
                    throw new RuntimeException("We should cover all possibly branches");
            }

            if (value.compareTo(neededPrice) >= 0) {
                priceLabel.setColor(color);
            } else {
                priceLabel.setColor(Common.getGrayColor());
            }
        }
    }

    /**
     * Affects only the row shown now; a row built later by update starts with batch color off
     * again, because createArtifactView sets it that way.
     */
    public void activateBatchColor() {
        currentView.setUseBatchColor(true);
    }

    public Artifact getArtifact() {
        return artifact;
    }
}
