/*
 * Builds a small animated clock icon: an 18 by 18 background with two hand images of the same
 * size, each rotating forever about the centre. The minute hand steps 45 degrees clockwise after
 * every 0.2 second pause with a 0.5 second bouncing turn. The hour hand waits one full minute-hand
 * revolution before each of its own steps.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.animarium.common.Common;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class ClockActor extends Group {

    protected final Image background;
    protected final Image minuteClockHand;
    protected final Image hourClockHand;

    public ClockActor(AssetManager assetManager) {
        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);
        background = new Image(atlas.findRegion("clock-bg"));
        background.setSize(18f, 18f);
        setSize(background.getWidth(), background.getHeight());
        setOrigin(getWidth() / 2f, getHeight() / 2f);
        addActor(background);

        float tickTime = 0.5f;
        float minuteDelay = 0.2f;
        // Negative angles turn clockwise in scene2d.
        float angle = -45f;

        //минутная стрелка
        minuteClockHand = new Image(atlas.findRegion("hour-hand-2"));
        minuteClockHand.setSize(getWidth(), getHeight());
        minuteClockHand.setOrigin(getWidth() / 2f, getHeight() / 2f);
        minuteClockHand.addAction(forever(sequence(
                delay(minuteDelay),
                Actions.rotateBy(angle, tickTime, Interpolation.bounceOut))));
        addActor(minuteClockHand);


        //часовая стрелка
        hourClockHand = new Image(atlas.findRegion("hour-hand-1"));
        hourClockHand.setSize(getWidth(), getHeight());
        hourClockHand.setOrigin(getWidth() / 2f, getHeight() / 2f);
        hourClockHand.addAction(forever(sequence(
                delay((360f / Math.abs(angle)) * (minuteDelay + tickTime),
                Actions.rotateBy(angle, tickTime, Interpolation.bounceOut)))));
        addActor(hourClockHand);
    }
}
