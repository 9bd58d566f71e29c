/*
 * Draws a one-line message bar as wide as the world and 20 units high, on a colored background.
 * setMessage puts the same text into two labels inside a FontsGroup. Each draw either centers the
 * first label when the text fits, or scrolls both labels left, one trailing the other, so the text
 * loops without a gap.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.view.widgets.FontsGroup;

public class Ticker extends Group {
    private static final String TAG = Ticker.class.getSimpleName();

    /**
     * Gap kept at the bar's edge and between the two scrolling copies.
     */
    private static final float PADDING = 10;

    private final FontsGroup fontsGroup;
    private final Label messageLabel;
    private final Label secondLabel;

    public Ticker() {
        setSize(IdiotsGame.getWorldWidth(), 20.0f);

        Image blackBackground = new Image(Common.getTexture(Common.createColor(47, 61, 69)));
        blackBackground.setSize(getWidth(), getHeight());
        addActor(blackBackground);

        fontsGroup = new FontsGroup();
        fontsGroup.setSize(getWidth(), getHeight());
        addActor(fontsGroup);

        messageLabel = new Label("", new Label.LabelStyle(Common.getSmallFont(), Common.createColor(255, 230, 108)));
        messageLabel.setHeight(Common.scale(getHeight()));

        fontsGroup.addActor(messageLabel);

        secondLabel = new Label("", new Label.LabelStyle(Common.getSmallFont(), Common.createColor(255, 230, 108)));
        secondLabel.setHeight(Common.scale(getHeight()));

        fontsGroup.addActor(secondLabel);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Label widths pass through Common.unscale before they are compared with the bar's own
        // width.
        float width = Common.unscale(messageLabel.getPrefWidth());

        // The text scrolls when its width plus padding exceeds the bar. On a 480-wide bar, text
        // 475 wide scrolls, while text 460 wide is centered at x 10.
        if ((width + PADDING - getWidth()) > 0) {
            // Moves 50 units per second, whatever the frame rate.
            float diff = 50 * Gdx.graphics.getDeltaTime();
            moveLabel(messageLabel, diff);

            secondLabel.setVisible(true);
            moveLabel(secondLabel, diff);

        } else {
            Common.setXForFontsActor(messageLabel, (getWidth() - width) / 2);

            secondLabel.setVisible(false);
        }

        fontsGroup.recalculateChildrenPositions();
    }

    private void moveLabel(Label label, float diff) {
        float x = Common.getXFromFontsActor(label);
        // The wrap distance is one text width plus padding, taken from the first label even when
        // moving the second, since both hold the same text.
        float width = PADDING + Common.unscale(messageLabel.getPrefWidth());
        x -= diff;

        if (x < -width) {
            // Jumping two widths places the label behind its twin. With text 300 wide the distance
            // is 310, so a label at -311 lands at 309.
            x += 2 * width;
        }

        Common.setXForFontsActor(label, x);
    }


    public void setMessage(String message) {
        messageLabel.setText(message);
        messageLabel.pack();
        // pack resets the height to the preferred size, so the bar height is applied again
        // afterwards.
        messageLabel.setHeight(Common.scale(getHeight()));

        secondLabel.setText(message);
        secondLabel.pack();
        secondLabel.setHeight(Common.scale(getHeight()));

        Common.setXForFontsActor(messageLabel, PADDING);
        // The copy starts one text width left of the origin and wraps behind the first label once
        // it passes minus the text width plus padding.
        Common.setXForFontsActor(secondLabel, -Common.unscale(messageLabel.getWidth()));
    }
}
