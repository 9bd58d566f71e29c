/*
 * Builds a full-screen tutorial page in the constructor: a solid background, a 60-wide colored
 * strip along the right edge holding a next pointer, and a wrapped localized message near the top.
 * A tap, or a leftward fling faster than 100 units per second, calls nextStep, which does nothing
 * here. Subclasses override it to advance, and they can add content using the protected atlas,
 * bundle, strip, pointer and text group.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.view.widgets.FontsGroup;

public class BaseTutorialScreen extends Group {
    protected final TextureAtlas atlas;

    protected final I18NBundle bundle;

    protected final Image rightLine;
    protected final Image pointer;

    protected final FontsGroup fontsGroup;

    public BaseTutorialScreen(final AssetManager assetManager, String labelString) {
        // finishLoading blocks until every queued asset is loaded, so the atlas can be fetched at
        // once. The bundle is only fetched, and AssetManager.get throws if it was not loaded
        // beforehand.
        assetManager.load(Common.getCurrentPack(), TextureAtlas.class);
        assetManager.finishLoading();
        atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);

        bundle = assetManager.get("i18n/bundle", I18NBundle.class);

        setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight());

        Image image = new Image(Common.getTexture(Common.createColor(72, 191, 251)));
        image.setSize(getWidth(), getHeight());
        addActor(image);

        rightLine = new Image(Common.getTexture(Common.createColor(67, 179, 236)));
        rightLine.setSize(60, IdiotsGame.getWorldHeight());
        rightLine.setX(IdiotsGame.getWorldWidth() - rightLine.getWidth());
        addActor(rightLine);

        pointer = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("tutorial-next-icon"));
        pointer.setSize(20, 40);
        // Sits 21 from the right edge and 30 from the bottom, inside the right strip.
        pointer.setPosition(getWidth() - 21 - pointer.getWidth(), 30);

        addActor(pointer);

        fontsGroup = new FontsGroup();
        fontsGroup.setSize(getWidth(), getHeight());

        Label label = new Label(bundle.get(labelString),
                new Label.LabelStyle(Common.getLargeFont(), Color.WHITE));
        label.setWrap(true);
        label.setPosition(20, IdiotsGame.getWorldHeight() - 70 - Common.unscale(label.getHeight()));
        // The width runs from x 20 to the strip's left edge, so the wrapped text never overlaps
        // the strip.
        label.setWidth(Common.scale(getWidth() - label.getX() - rightLine.getWidth()));

        fontsGroup.addActor(label);

        addActor(fontsGroup);

        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                nextStep();
            }

            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                super.fling(event, velocityX, velocityY, button);
                // A negative velocityX means a leftward fling; slower or rightward flings are
                // ignored.
                if (velocityX < -100.0f) {
                    nextStep();
                }
            }
        });
    }

    /**
     * Called on each tap and each qualifying fling; it is empty here, so the base screen never
     * advances on its own.
     */
    public void nextStep() {
    }
}
