/*
 * Builds a 190-unit-high white panel with text columns for drugs, brains and energy, and slides it
 * in and out with a short move action. The panel counts as hidden whenever its y is exactly 0.
 * Showing moves it to minus its own height, and hiding moves it back to 0 and then makes it
 * invisible. Each transition sends a Blackout value through MainScreenEvents: FULL on show and
 * HIDE_PALL on hide. switchHint picks between the two using the same y test.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.animarium.view.widgets.FontsGroup;

/**
 * Help panel
 */
public class HelpActor extends Group {

    private final I18NBundle bundle;

    private FontsGroup fontsGroup = new FontsGroup();

    /**
     * Width of label
     */
    private static final int COLUMN_WIDTH = Common.scaleToInt(IdiotsGame.getWorldWidth() / 2 - 20);

    /**
     * Inflates data to help actor
     *
     * @param manager - source of resources
     */
    public HelpActor(AssetManager manager) {

        bundle = manager.get("i18n/bundle", I18NBundle.class);
        setSize(IdiotsGame.getWorldWidth(), 190.0f);

        Image backgroundImage = new Image(Common.getTexture(Color.WHITE));
        backgroundImage.setSize(getWidth(), getHeight());

        addActor(backgroundImage);
        // Added after the background so that the labels draw on top of it.
        addActor(fontsGroup);

        // Both columns position themselves from getHeight(), so they must run after the setSize
        // call above.
        makeLeftColumn();
        makeRightColumn();
    }

    public void makeLeftColumn() {

        Color green = Common.createColor(92, 213, 63);

        Label drugsTitleLabel = new Label(Common.capitalizeFirstLetter(bundle.get("drugs")), new Label.LabelStyle(Common.getNormalFont(), green));
        drugsTitleLabel.setWidth(COLUMN_WIDTH);
        drugsTitleLabel.pack();
        // The y puts the title's top edge 3 units below the top of the panel.
        drugsTitleLabel.setPosition(10.0f, getHeight() - Common.unscale(drugsTitleLabel.getHeight()) - 3.0f);
        fontsGroup.addActor(drugsTitleLabel);

        Label drugsTextLabel = new Label(bundle.get("drugText"), new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor()));
        drugsTextLabel.setWrap(true);
        drugsTextLabel.setWidth(COLUMN_WIDTH);
        // pack() measures the wrapped height at COLUMN_WIDTH but also resets the width to the
        // wrapped label's preferred width, so the width is set again straight after.
        drugsTextLabel.pack();
        drugsTextLabel.setWidth(COLUMN_WIDTH);
        drugsTextLabel.setPosition(10.0f, drugsTitleLabel.getY() - Common.unscale(drugsTextLabel.getHeight()) - 3.0f);
        fontsGroup.addActor(drugsTextLabel);

        Color pink = Common.createColor(255, 76, 139);
        Label brainTitleLabel = new Label(Common.capitalizeFirstLetter(bundle.get("brains")), new Label.LabelStyle(Common.getNormalFont(), pink));
        brainTitleLabel.setWidth(COLUMN_WIDTH);
        brainTitleLabel.pack();
        brainTitleLabel.setPosition(10.0f, drugsTextLabel.getY() - Common.unscale(brainTitleLabel.getHeight()) - 10.0f);
        fontsGroup.addActor(brainTitleLabel);

        Label brainTextLabel = new Label(bundle.get("brainText"), new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor()));
        brainTextLabel.setWrap(true);
        brainTextLabel.setPosition(10.0f, brainTitleLabel.getY() - 3.0f);
        brainTextLabel.setAlignment(Align.topLeft);
        // Zero height with top-left alignment makes y the top of the text, which then runs
        // downward from just under the brain title.
        brainTextLabel.setSize(COLUMN_WIDTH, 0.0f);
        fontsGroup.addActor(brainTextLabel);
    }

    public void makeRightColumn() {

        Color blue = Common.createColor(77, 195, 255);

        Label energyTitleLabel = new Label(Common.capitalizeFirstLetter(bundle.get("energy")), new Label.LabelStyle(Common.getNormalFont(), blue));
        energyTitleLabel.setSize(COLUMN_WIDTH, 0.0f);
        energyTitleLabel.pack();
        // The right column starts at half the world width, so this x is the column's left edge,
        // not a centre.
        energyTitleLabel.setPosition(IdiotsGame.getWorldWidth() / 2, getHeight() - Common.unscale(energyTitleLabel.getHeight()) - 3.0f);
        fontsGroup.addActor(energyTitleLabel);

        Label energyTextLabel = new Label(bundle.get("energyText"), new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor()));
        energyTextLabel.setWrap(true);
        energyTextLabel.setSize(COLUMN_WIDTH, 0.0f);
        energyTextLabel.setAlignment(Align.topLeft);
        energyTextLabel.setPosition(IdiotsGame.getWorldWidth() / 2, energyTitleLabel.getY() - 3.0f);
        fontsGroup.addActor(energyTextLabel);
    }

    /**
     * Shows or hides actor
     */
    public void switchHint() {

        if (getY() == 0.0f) {
            showHint();
        } else {
            hideHint();
        }
    }

    /**
     * Hides actor
     */
    public boolean hideHint() {

        // A nonzero y means the panel is shown or still moving. Returns true only when a hide was
        // started, and false when the panel already sat at 0.
        if (getY() != 0.0f) {

            MainScreenEvents.instance().getBlackouts().onNext(Blackout.HIDE_PALL);

            // Visibility is turned off only after the 0.2-second move finishes, so the panel stays
            // visible while it slides.
            addAction(Actions.sequence(
                    Actions.moveTo(0.0f, 0.0f, 0.2f),
                    Actions.visible(false)
            ));

            return true;
        }

        return false;
    }

    /**
     * Shows actor
     */
    public void showHint() {

        if (getY() == 0.0f) {

            MainScreenEvents.instance().getBlackouts().onNext(Blackout.FULL);

            // Visibility is set at the same moment the move starts, so the panel is seen for the
            // whole 0.2-second slide to -getHeight().
            addAction(Actions.parallel(
                    Actions.visible(true),
                    Actions.moveTo(0.0f, -getHeight(), 0.2f)
            ));
        }
    }
}
