/*
 * Extends the clock overlay with an offer to move time by watching an ad. The constructor adds an
 * icon, a hint label, a centered button and a caption above the button, and tracks those last
 * three in movedActor. Pressing the button publishes an AdsEvent to GameManager that carries a
 * callback. When the callback runs, the tracked actors slide below the screen, the clock animation
 * starts and a TimeWasteBoost is applied for timeToWaste. A tap outside the button fades the
 * overlay out and removes it.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.artifact.TimeWasteBoost;
import com.torromex.animarium.model.events.AdsEvent;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.util.ArrayList;
import java.util.List;

public class TimeEventActor extends TimeWasteActor {
    private static final String TAG = TimeEventActor.class.getSimpleName();

    private final Table adsTable;

    /**
     * Actors that slide off the bottom when the ad callback runs; filled in the constructor.
     */
    List<Actor> movedActor = new ArrayList<>();

    @Override
    protected Color getBackgroundColor() {
        return Common.createColor(10, 31, 42);
    }

    public TimeEventActor(AssetManager assetManager, long timeToWaste) {
        super(assetManager, timeToWaste);
        // Fades the inherited background to 80 percent opacity instead of replacing it.
        background.addAction(Actions.alpha(0.8f));

        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);

        Image flyClock = new Image(atlas.findRegion("timeshift-icon"));
        flyClock.setSize(72, 72);
        flyClock.setPosition(35, 424);
        addActor(flyClock);

        FontsGroup fontsGroup = new FontsGroup();
        addActor(fontsGroup);
        fontsGroup.setSize(getWidth(), getHeight());

        // A tap outside the ads button closes the overlay
        fontsGroup.addListener(new ActorGestureListener() {
            private Vector2 coordinate = new Vector2();
            private Rectangle rectangle = new Rectangle();

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);

                coordinate.set(x, y);
                // Tap x and y are converted to stage coordinates with this overlay's transform
                // before they are compared with the button's bounds.
                TimeEventActor.this.localToStageCoordinates(coordinate);

                // Taps on the button bubble up to this group as well, which is why the bounds test
                // is needed before closing. The rectangle uses the table's stored position and its
                // unscaled size.
                rectangle.set(Common.getXFromFontsActor(adsTable),
                        Common.getYFromFontsActor(adsTable),
                        Common.unscale(adsTable.getWidth()),
                        Common.unscale(adsTable.getHeight()));

                if (!rectangle.contains(coordinate)) {
                    addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));
                }
            }
        });

        I18NBundle bundle = assetManager.get("i18n/bundle", I18NBundle.class);

        Label throwLabel = new Label(bundle.get("throw"), new Label.LabelStyle(Common.getNormalFont(), Common.createColor(255, 255, 255)));
        throwLabel.addAction(Actions.alpha(0.5f));
        // Centered horizontally using the unscaled label width, at y 17 and half opacity.
        throwLabel.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(throwLabel.getWidth())) / 2, 17);
        fontsGroup.addActor(throwLabel);
        movedActor.add(throwLabel);


        TextureRegion backgroundTexture = atlas.findRegion("button-yellow-38h-bg");
        int padding = Common.scaleToInt(12);
        // Stretchable borders of 12 scaled units on the left and right, 6 at the top and 16 at the
        // bottom.
        NinePatch patch = new NinePatch(backgroundTexture, padding, padding, Common.scaleToInt(6), Common.scaleToInt(16));

        adsTable = new Table();
        adsTable.setBackground(new NinePatchDrawable(patch));

        Label move = new Label(bundle.get("moveTime"),
                new Label.LabelStyle(Common.getNormalFont(), Color.WHITE));

        // The cell padding adds the nine-patch border width to the label's own 14 and the icon's 9
        // scaled units.
        adsTable.add(move).padLeft(padding + Common.scale(14)).padRight(Common.scale(4));

        Image startIcon = new Image(atlas.findRegion("cur-video-play"));
        adsTable.add(startIcon).size(Common.scale(24)).padRight(padding + Common.scale(9));

        // pack sizes the table to its cells, and the height is then forced to 62 scaled units.
        adsTable.pack();
        adsTable.setHeight(Common.scale(62));
        // Centered horizontally with the unscaled width, at y 100.
        adsTable.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(adsTable.getWidth())) / 2, 100);
        fontsGroup.addActor(adsTable);
        movedActor.add(adsTable);

        adsTable.addListener(new ButtonInputListener(adsTable) {
            @Override
            public void action() {
                // The lambda is only handed over inside the AdsEvent. The slide, rotation and
                // boost happen when it is invoked.
                GameManager.getInstance().getAdsEvents().onNext(new AdsEvent(() -> {
                    for (Actor actor : movedActor) {
                        // Each actor moves down by its scaled stored y plus its height. For a
                        // scaled y of 200 and a height of 40, the move is -240 over 0.3 seconds.
                        actor.addAction(Actions.moveBy(0,
                                -Common.scale(Common.getYFromFontsActor(actor)) - actor.getHeight(), 0.3f));
                    }

                    // startRotation also schedules the fade-out, the success notification and the
                    // removal of the whole overlay.
                    startRotation();

                    (new TimeWasteBoost()).apply(timeToWaste);
                }));
            }
        });

        // timeToWaste is multiplied by 1000 before Common.getTimeString formats it, as in the
        // superclass notification.
        Label wantMoveTime = new Label(bundle.format("wantToMoveTime",
                Common.getTimeString(assetManager, 1000 * timeToWaste)),
                new Label.LabelStyle(Common.getNormalFont(), Common.createColor(77, 195, 255)));
        // Sits directly on top of the button: its y is the table's y plus the table's unscaled
        // height.
        wantMoveTime.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(wantMoveTime.getWidth())) / 2,
                adsTable.getY() + Common.unscale(adsTable.getHeight()));
        fontsGroup.addActor(wantMoveTime);
        movedActor.add(wantMoveTime);
    }
}
