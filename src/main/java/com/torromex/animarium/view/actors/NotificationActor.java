/*
 * Shows a wrapped message on a banner spanning the world width less 10 units on each side, over a
 * nine-patch background chosen by notification type. The three backgrounds are built once in the
 * constructor and swapped by update. update also sets the text, derives the banner height from
 * preferredShift and positions the text. Resizing the group resizes the background through
 * sizeChanged, so the background keeps matching the banner.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.view.OriginActorValue;
import com.torromex.animarium.view.events.Notification;
import com.torromex.animarium.view.widgets.FontsGroup;

public class NotificationActor extends Group {
    private static final String TAG = NotificationActor.class.getSimpleName();
    private final NinePatchDrawable failNinePatch;
    private final NinePatchDrawable successNinePatch;
    private final NinePatchDrawable informationNinePatch;
    private final Image background;
    private final Label text;

    public NotificationActor(AssetManager assetManager) {
        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);

        // Nine-patch insets are left, right, top, bottom, each passed through
        // Common.realScaleToInt; the error and information patches have no top inset and a deeper
        // bottom one.
        failNinePatch = new NinePatchDrawable(
                new NinePatch(
                        atlas.findRegion("notification-error-bg"),
                        Common.realScaleToInt(6),
                        Common.realScaleToInt(6),
                        Common.realScaleToInt(0),
                        Common.realScaleToInt(8)
                )
        );
        successNinePatch = new NinePatchDrawable(
                new NinePatch(
                        atlas.findRegion("notification-success-bg"),
                        Common.realScaleToInt(4),
                        Common.realScaleToInt(4),
                        Common.realScaleToInt(4),
                        Common.realScaleToInt(4)
                )
        );
        informationNinePatch = new NinePatchDrawable(
                new NinePatch(
                        atlas.findRegion("notification-text-bg"),
                        Common.realScaleToInt(6),
                        Common.realScaleToInt(6),
                        Common.realScaleToInt(0),
                        Common.realScaleToInt(8)
                )
        );

        // The background is created before setWidth below, because setWidth triggers sizeChanged,
        // which resizes it.
        background = new Image(informationNinePatch);
        addActor(background);

        setWidth(IdiotsGame.getWorldWidth() - 2 * OUTER_PADDING);
        setX(OUTER_PADDING);

        text = new Label(null, new Label.LabelStyle(Common.getNormalFont(), Color.WHITE));
        text.setWrap(true);
        // The text is inset by OUTER_PADDING on both sides of the banner, with its width given in
        // scaled units.
        text.setWidth(Common.scale(getWidth() - 2 * OUTER_PADDING));
        text.setAlignment(Align.bottom | Align.center);
        text.setX(OUTER_PADDING);

        FontsGroup fontsGroup = new FontsGroup();
        fontsGroup.addActor(text);
        addActor(fontsGroup);
    }

    /**
     * These static constants have their values before any instance exists, so the constructor can
     * use them although they are declared after it.
     */
    private static final int TOP_PADDING = 7;
    private static final int RIGHT_PADDING = 10;
    private static final int OUTER_PADDING = 10;

    public void update(Notification notification) {
        text.setText(notification.message);
        // The banner is twice preferredShift tall and the text is centred in its lower half: with
        // an unscaled text height of 20, preferredShift is max(14 + 20, 50) = 50, the banner is
        // 100 tall and the text y is (50 - 20) / 2 = 15.
        setHeight(preferredShift() * 2);
        // The label's user object must already be an OriginActorValue, or the cast fails; the
        // text's y is set through it rather than with setY.
        OriginActorValue value = (OriginActorValue) text.getUserObject();
        text.setUserObject(value.y((preferredShift() - Common.unscale(text.getPrefHeight())) / 2));
        NinePatchDrawable drawable;
        switch (notification.type) {
            case FAIL:
                drawable = failNinePatch;
                break;
            case INFORMATION:
                drawable = informationNinePatch;
                break;
            case SUCCESS:
                drawable = successNinePatch;
                break;
            default:
                throw new RuntimeException("We should cover all possibly branches.");
        }
        background.setDrawable(drawable);
    }

    /**
     * Returns the text's unscaled preferred height plus twice TOP_PADDING, but never less than 50.
     */
    public float preferredShift() {
        float heigth = TOP_PADDING * 2 + Common.unscale(text.getPrefHeight());
        return (heigth > 50) ? heigth : 50;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        background.setSize(getWidth(), getHeight());
    }
}
