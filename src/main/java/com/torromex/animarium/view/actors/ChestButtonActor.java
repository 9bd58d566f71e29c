/*
 * Abstract body of a chest button: a large value label with an icon to its right, stacked above a
 * small localized message and centred in the group. Subclasses supply the value text through
 * getMessage, and updateByChest lays the children out again around it.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.model.Chest;

public abstract class ChestButtonActor extends Group {
    private static final float PADDING = 4;

    private final Label valueLabel;
    private final Image icon;
    private final Label messageLabel;

    /**
     * The message text and the icon are fixed here; only the value text changes later.
     */
    public ChestButtonActor(AssetManager assetManager, String iconRegion, String messagePropertyKey, Color mainColor) {

        I18NBundle bundle = assetManager.get("i18n/bundle", I18NBundle.class);

        valueLabel = new Label(null, new Label.LabelStyle(Common.getLargeFont(), mainColor));
        valueLabel.setAlignment(Align.center);
        addActor(valueLabel);

        TextureRegion obolRegion = assetManager.get(Common.getCurrentPack(), TextureAtlas.class)
                .findRegion(iconRegion);
        icon = new Image(obolRegion);
        icon.setSize(Common.scale(24), Common.scale(24));

        addActor(icon);

        messageLabel = new Label(bundle.get(messagePropertyKey), new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor()));
        addActor(messageLabel);

    }

    /**
     * Positions come from getWidth() and getHeight(), so the group must be sized first. Value and
     * message are centred vertically as one block with the message below. Value and icon form a
     * row centred horizontally with PADDING between them: a width of 100, a value 30 wide and an
     * icon 24 wide give a 58-wide row starting at x = 21.
     */
    public void updateByChest(Chest chest) {
        String message = getMessage(chest);
        valueLabel.setText(message);

        valueLabel.pack();
        valueLabel.setHeight(Common.scale(24));

        float height = messageLabel.getHeight() + valueLabel.getHeight();
        messageLabel.setPosition((getWidth() - messageLabel.getWidth()) / 2, (getHeight() - height) / 2);

        float width = valueLabel.getWidth() + PADDING + icon.getWidth();

        valueLabel.setPosition((getWidth() - width) / 2, messageLabel.getY() + messageLabel.getHeight());

        icon.setPosition(valueLabel.getX() + valueLabel.getWidth() + PADDING, valueLabel.getY());
    }

    protected abstract String getMessage(Chest chest);


}
