/*
 * Presents the prize won at the slot machine with a done button beneath it. The constructor builds
 * an actor for the prize's type and a nine-patch button whose press publishes CLOSE on
 * BlackJackPopupActor's shared dialog event stream. The prize actor is added before the font group
 * that holds the button, so the button draws on top. startAnimationOnActors must be called
 * separately to start the prize animation.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.model.pricses.BoostPrise;
import com.torromex.animarium.model.pricses.ChestPrise;
import com.torromex.animarium.model.pricses.IdiotsPrise;
import com.torromex.animarium.model.pricses.ResourcePrice;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.events.BlackJackPrePlay;
import com.torromex.animarium.view.widgets.FontsGroup;

public class BlackJackFinishDialog extends Group {
    private static final String TAG = BlackJackFinishDialog.class.getSimpleName();
    private static final float ELEMENTS_Y = 179f;

    private static final float HEIGHT = 445f;
    private FontsGroup fontsGroup;
    private AnimatedGroup priseActor;
    private Table doneButton;

    public BlackJackFinishDialog(AssetManager manager, ChestPrise prise) {
        I18NBundle bundle = manager.get("i18n/bundle", I18NBundle.class);

        setSize(IdiotsGame.getWorldWidth(), HEIGHT);

        fontsGroup = new FontsGroup();

        createPriseActor(manager, prise);

        Label.LabelStyle labelStyle = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
        doneButton = new Table();
        TextureRegion region = manager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("button-yellow-38h-bg");
        // The insets are left 16, right 16, top 6 and bottom 18, each passed through
        // Common.realScaleToInt. Only the middle of the region stretches.
        NinePatch patch = new NinePatch(
                region,
                Common.realScaleToInt(16),
                Common.realScaleToInt(16),
                Common.realScaleToInt(6),
                Common.realScaleToInt(18)
        );
        doneButton.setSize(Common.scale(115f), Common.scale(65f));
        Label label = new Label(null, labelStyle);
        label.setText(bundle.get("done"));
        doneButton.setTouchable(Touchable.enabled);
        label.setAlignment(Align.center);
        doneButton.add(label).expand().center();
        doneButton.setBackground(new
                        NinePatchDrawable(patch)

        );
        // Centred horizontally by converting the scaled width back with Common.unscale before
        // halving it. Its bottom edge sits at 90.
        doneButton.setPosition(IdiotsGame.getWorldWidth() / 2 - Common.unscale(doneButton.getWidth()) / 2, 90f);
        doneButton.addListener(new ButtonInputListener(doneButton) {
            @Override
            public void action() {
                // Closing is left to whatever listens on this stream; the dialog does not remove
                // itself.
                BlackJackPopupActor.getDialogEvents().onNext(BlackJackPrePlay.CLOSE);
            }
        });

        addActor(priseActor);
        fontsGroup.addActor(doneButton);

        fontsGroup.setSize(getWidth(), getHeight());
        fontsGroup.setUseActorColor(true);
        addActor(fontsGroup);
    }

    /**
     * Picks the prize actor from the prize's runtime type: resource, idiots or boost. Any other
     * type, and a null prize, ends in a RuntimeException, so the constructor fails for them.
     */
    private void createPriseActor(AssetManager assetManager, ChestPrise prise) {
        // Removes an existing actor first. On the constructor's call the field is still null.
        if (priseActor != null) {
            priseActor.remove();
        }

        if (prise instanceof ResourcePrice) {
            ResourcePrice resourcePrice = (ResourcePrice) prise;
            priseActor = new ResourcePriceActor(assetManager, resourcePrice);
        } else if (prise instanceof IdiotsPrise) {
            IdiotsPrise idiotsPrise = (IdiotsPrise) prise;
            priseActor = new IdiotsPriseActor(assetManager, idiotsPrise);
        } else if (prise instanceof BoostPrise) {
            BoostPrise boostPrice = (BoostPrise) prise;
            priseActor = new BoostPriseActor(assetManager, boostPrice);
        } else {
            throw new RuntimeException("Unknown prise type");
        }

        priseActor.setPosition(0, 0);
        // Sized to the full world height less 64, not to the dialog's 445 height.
        priseActor.setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight() - 64f);
    }

    public void startAnimationOnActors() {
        // Does nothing if no prize actor was built.
        if (priseActor != null) {
            priseActor.startAnimation();
        }
    }


}
