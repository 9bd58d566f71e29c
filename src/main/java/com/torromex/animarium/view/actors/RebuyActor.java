/*
 * Shows a popup offering to spend drugs to continue: a drugs icon, a white panel with an animated
 * character and a prompt, a close button and a price button. The `localeActor` flag picks between
 * two ways of closing. When it is true, a dark tappable backdrop is added and closing simply
 * removes the actor. When it is false, there is no backdrop, and closing posts `Blackout.NONE` to
 * the main screen events instead. `setNeedDrugs` must supply the price and the action before the
 * price button is pressed, because the button calls the stored runnable directly. The back button
 * is wired in `setStage` each time the actor changes stage.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.math.BigInteger;

import rx.Subscription;

public class RebuyActor extends Group {
    private static final String TAG = RebuyActor.class.getSimpleName();

    /**
     * Action run after the price button closes the popup; it is set only through `setNeedDrugs`.
     */
    private Runnable runnable;
    /**
     * Back-button subscription, replaced on each stage change.
     */
    private Subscription subscription;
    private boolean localeActor;
    private final Label drugsLabel;

    public RebuyActor(AssetManager assetManager) {
        this(assetManager, false);
    }

    public RebuyActor(final AssetManager assetManager, boolean localeActor) {
        this.localeActor = localeActor;

        setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight());

        FontsGroup fontsGroup = new FontsGroup();

        // Only the self-removing variant gets a dim full-screen backdrop; tapping anywhere on it
        // removes the popup.
        if (localeActor) {
            Image bg = new Image(Common.getTexture(Color.BLACK));
            bg.setColor(Common.createColor(0, 0, 0, 0.8f));
            bg.setSize(getWidth(), getHeight());
            addActor(bg);

            bg.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    super.tap(event, x, y, count, button);

                    remove();
                }
            });
        }

        Image drugs = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).
                findRegion("cur-drugs-big"));
        drugs.setSize(72, 72);
        // Centred horizontally, with its base at y = 124, just below the 126 used for the
        // character and above the 144-unit panel.
        drugs.setPosition((IdiotsGame.getWorldWidth() - drugs.getWidth()) / 2, 124);
        addActor(drugs);

        Image bg = new Image(Common.getTexture(Color.WHITE));
        // Added after the drugs icon, so the panel is drawn over any part of the icon below y =
        // 144.
        bg.setSize(IdiotsGame.getWorldWidth(), 144);
        addActor(bg);

        IdiotActor idiotActor = new IdiotActor(1);
        idiotActor.playAnimation(IdiotActor.Animations.TAP, true);
        idiotActor.setPosition(IdiotsGame.getWorldWidth() / 2, 126);
        addActor(idiotActor);

        Label popUpLabel = new Label(assetManager.get("i18n/bundle", I18NBundle.class)
                .get("getDrugsAndContinue"), new Label.LabelStyle(Common.getNormalFont(),
                Common.getBaseColor()));
        popUpLabel.setAlignment(Align.center);
        popUpLabel.setPosition(IdiotsGame.getWorldWidth() / 2, 60);
        // With zero width and centre alignment, the text is centred on x = world width / 2 rather
        // than starting there.
        popUpLabel.setWidth(0);
        fontsGroup.addActor(popUpLabel);

        TextureRegion bgTexture = assetManager.get(Common.getCurrentPack(),
                TextureAtlas.class).findRegion("button-gray-38h-bg");

        NinePatch patch = new NinePatch(bgTexture,
                Common.realScaleToInt(16.0f),
                Common.realScaleToInt(16.0f),
                Common.realScaleToInt(6.0f),
                Common.realScaleToInt(18.0f));

        Label.LabelStyle labelStyle = new Label.LabelStyle(Common.getLargeFont(), Color.WHITE);
        labelStyle.background = new NinePatchDrawable(patch);

        final Label close = new Label("\u00D7", labelStyle);
        close.setAlignment(Align.center);
        close.setSize(Common.scale(80), Common.scale(60));
        close.setY(-10);
        close.addListener(new ButtonInputListener(close) {
            @Override
            public void action() {
                // Same close path as the back handler in `setStage`: remove itself in the backdrop
                // variant, otherwise signal the main screen to clear its blackout.
                if (localeActor) remove();
                else MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
            }
        });
        fontsGroup.addActor(close);

        bgTexture = assetManager.get(Common.getCurrentPack(),
                TextureAtlas.class).findRegion("button-drugs-38h-bg");

        patch = new NinePatch(bgTexture,
                Common.realScaleToInt(16.0f),
                Common.realScaleToInt(16.0f),
                Common.realScaleToInt(6.0f),
                Common.realScaleToInt(18.0f));

        labelStyle = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);

        Table cont = new Table();
        // Table touchable is set explicitly so the container itself receives taps for the button
        // listener.
        cont.setTouchable(Touchable.enabled);
        cont.setSize(Common.scale(110), Common.scale(60));

        drugsLabel = new Label(null, labelStyle);
        cont.addListener(new ButtonInputListener(cont) {
            @Override
            public void action() {
                if (localeActor) remove();
                else MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
                // Called after closing; `runnable` is null until `setNeedDrugs` has run.
                runnable.run();
            }
        });
        drugsLabel.setAlignment(Align.right);
        // The price text expands to fill the space and sits right-aligned against the 24-unit
        // drugs icon, with 9 units of padding after each.
        cont.add(drugsLabel).expand().right().padRight(Common.scale(9));
        Image dr = new Image(assetManager.get(Common.getCurrentPack(),
                TextureAtlas.class).findRegion("cur-drugs"));
        cont.add(dr).width(Common.scale(24)).height(Common.scale(24)).padRight(Common.scale(9));

        cont.setBackground(new NinePatchDrawable(patch));
        // Horizontally centred on the unscaled width and placed at the same y as the close button
        // (-10), so both sit on one row.
        cont.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(cont.getWidth())) / 2,
                close.getY());
        fontsGroup.addActor(cont);

        // Only children take hits, so taps on empty parts of the group pass through to what lies
        // beneath.
        setTouchable(Touchable.childrenOnly);

        // Matches the 144-unit white panel, so the labels and buttons share its bounds.
        fontsGroup.setSize(bg.getWidth(), bg.getHeight());
        addActor(fontsGroup);
    }

    /**
     * The price is shown through `Common.coolFormatString`; the runnable replaces any earlier one.
     */
    public void setNeedDrugs(BigInteger price, Runnable runnable) {
        this.runnable = runnable;

        drugsLabel.setText(Common.coolFormatString(price));
    }

    @Override
    protected void setStage(Stage stage) {
        // Scene2d calls this with the new stage when the actor is added and with null when it is
        // removed.
        super.setStage(stage);

        // Back button closes the popup
        subscription = Common.checkStateAndBackSubscription(subscription, stage, () -> {
            remove();
            if (!localeActor) MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
        });
    }
}
