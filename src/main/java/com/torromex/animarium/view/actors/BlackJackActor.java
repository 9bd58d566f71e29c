/*
 * Shows a slot-machine icon whose state follows a countdown. While time remains it shows a
 * formatted timer. At zero it hides the timer, shows a round label on a ribbon and blinks two glow
 * rings in turn. setTimeRemains turns the remaining seconds into text and derives the active
 * state. setActive makes every visibility change and runs the blink loop as an action on the group
 * itself.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.VisibleAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.util.Date;

public class BlackJackActor extends Group {

    private static final int HEIGHT = 89;
    private static final int WIDTH = 88;
    private Image apparatusBg;
    private Image ribbon;
    private Image ringWhite;
    private Image ringYellow;
    private Label labelRotate;
    private Label labelTimer;
    /**
     * Holds the last value passed to setActive, which setTimeRemains returns.
     */
    private boolean isActive = false;

    public BlackJackActor(AssetManager manager, long timeRemains) {

        apparatusBg = new Image(manager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("bandit"));
        apparatusBg.setSize(46, 58);
        apparatusBg.setPosition(26f, 16f);
        addActor(apparatusBg);

        ribbon = new Image(manager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("mark-red-bg"));
        ribbon.setSize(62f, 16f);
        ribbon.setPosition(12f, 21f);
        addActor(ribbon);

        ringWhite = new Image(manager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("map-bandit-glow-2"));
        ringWhite.setSize(80f, 80f);
        ringWhite.setPosition(3f, 3f);
        addActor(ringWhite);

        ringYellow = new Image(manager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("map-bandit-glow-1"));
        ringYellow.setSize(80f, 80f);
        ringYellow.setPosition(3f, 3f);
        addActor(ringYellow);

        FontsGroup fontsGroup = new FontsGroup();

        labelRotate = new Label(
                manager.get("i18n/bundle", I18NBundle.class).get("round"),
                new Label.LabelStyle(
                        Common.getSmallFont(),
                        Color.WHITE
                )
        );
        labelRotate.setPosition(22f, 24f);
        fontsGroup.addActor(labelRotate);

        labelTimer = new Label(
                null,
                new Label.LabelStyle(
                        Common.getSmallFont(),
                        Common.getBlackJackTimerColor()
                )
        );
        labelTimer.setPosition(30, 82f);
        // Called only after all images and both labels exist, because it goes through setActive,
        // which touches the rings, the ribbon and the labels.
        setTimeRemains(timeRemains);
        fontsGroup.addActor(labelTimer);

        fontsGroup.setUseBatchColor(true);

        this.setSize(WIDTH, HEIGHT);
        addActor(fontsGroup);
    }

    /**
     * Takes seconds. Zero or below shows a time of zero and makes the actor active. A positive
     * value is shown as a Date of time * 1000 milliseconds (90 becomes 90000) and makes it
     * inactive. Returns true when active.
     */
    public boolean setTimeRemains(long time) {
        boolean needsRotate = false;
        if (time <= 0) {
            labelTimer.setText(Common.getBlackJackTimerFormat().format(new Date(0)));
            needsRotate = true;
        } else {
            labelTimer.setText(Common.getBlackJackTimerFormat().format(new Date(time * 1000)));
        }

        setActive(needsRotate);

        return isActive;
    }

    public void setActive(boolean active) {
        if (active) {
            // Starts the blink loop only when the group has no actions, so repeated calls with
            // true, such as each tick at zero, do not stack loops.
            if (this.getActions().size == 0) {
                final float delay = .3f;

                VisibleAction hideWhite = new VisibleAction();
                // Setting each action's actor up front makes that ring its target, so the toggles
                // act on the rings even though the loop is attached to this group.
                hideWhite.setActor(ringWhite);
                hideWhite.setVisible(false);

                VisibleAction showYellow = new VisibleAction();
                showYellow.setActor(ringYellow);
                showYellow.setVisible(true);

                VisibleAction hideYellow = new VisibleAction();
                hideYellow.setActor(ringYellow);
                hideYellow.setVisible(false);

                VisibleAction showWhite = new VisibleAction();
                showWhite.setActor(ringWhite);
                showWhite.setVisible(true);

                // One cycle shows the yellow ring for 0.3 s and then the white ring for 0.3 s.
                this.addAction(Actions.forever(
                        Actions.sequence(
                                hideWhite,
                                showYellow,
                                Actions.delay(delay),
                                hideYellow,
                                showWhite,
                                Actions.delay(delay)
                        )
                ));
            }
        } else {
            // Hiding both rings and clearing every group action stops the blink and lets a later
            // activation start a fresh loop.
            ringWhite.setVisible(false);
            ringYellow.setVisible(false);
            this.clearActions();
        }

        labelRotate.setVisible(active);
        ribbon.setVisible(active);
        labelTimer.setVisible(!active);

        isActive = active;
    }
}
