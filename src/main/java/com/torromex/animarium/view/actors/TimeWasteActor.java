/*
 * Builds a full-screen overlay with a centered clock face, two hands and an IdiotActor over a
 * colored background. Subclasses change the background through getBackgroundColor. startRotation
 * spins both hands, then fades the overlay, posts a success notification naming the wasted time,
 * and removes the overlay from its parent.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Notification;

public class TimeWasteActor extends Group {
    private static final String TAG = TimeWasteActor.class.getSimpleName();

    private AssetManager assetManager;
    private long timeToWaste;

    private static final int WIDTH = 296;
    private static final int HEIGHT = 296;

    /**
     * Degrees for one run, negative so the hands turn clockwise. The minute hand turns twelve
     * times as far.
     */
    private static final float speed = -360;
    /**
     * Seconds each rotation takes once the delay seconds have passed.
     */
    private static final float time = 2.0f;
    private static final float delay = 0.8f;

    protected final Image background;

    private final Image hour;
    private final Image minute;

    /**
     * Read in the constructor, so an override runs before the subclass's own fields are
     * initialized.
     */
    protected Color getBackgroundColor() {
        return Common.getBlueColor();
    }

    public TimeWasteActor(AssetManager assetManager, long timeToWaste) {
        setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight());

        this.assetManager = assetManager;
        this.timeToWaste = timeToWaste;

        background = new Image(Common.getTexture(getBackgroundColor()));
        background.setSize(getWidth(), getHeight());
        addActor(background);

        // Centers the 296-square clock; in a world 480 wide, x is 92.
        float x = (getWidth() - WIDTH) / 2;
        float y = (getHeight() - HEIGHT) / 2;

        Texture clockTexture = assetManager.get(Common.getCurrentImageFolder() + "time-shift-bg.png",
                Texture.class);
        // Linear filtering smooths these textures while the hands are drawn at arbitrary angles.
        clockTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image clock = new Image(clockTexture);
        clock.setSize(WIDTH, HEIGHT);
        clock.setPosition(x, y);
        addActor(clock);

        Texture hourTexture = assetManager.get(Common.getCurrentImageFolder() + "time-shift-hour-hand-1.png",
                Texture.class);
        hourTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        hour = new Image(hourTexture);
        hour.setSize(WIDTH, HEIGHT);
        // Each hand image covers the whole face, so putting the origin at its center makes
        // rotation pivot about the clock's middle.
        hour.setOrigin(WIDTH / 2, HEIGHT / 2);
        hour.setPosition(x, y);
        addActor(hour);

        Texture minuteTexture = assetManager.get(Common.getCurrentImageFolder() + "time-shift-hour-hand-2.png",
                Texture.class);
        minuteTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        minute = new Image(minuteTexture);
        minute.setSize(WIDTH, HEIGHT);
        minute.setOrigin(WIDTH / 2, HEIGHT / 2);
        minute.setPosition(x, y);
        addActor(minute);

        IdiotActor idiot = new IdiotActor(2);
        idiot.setPosition(getWidth() / 2, getHeight() / 2 - 10);
        addActor(idiot);
    }

    public void startRotation() {
        Interpolation interpolation = Interpolation.circleOut;

        hour.addAction(Actions.sequence(Actions.delay(delay), Actions.rotateBy(speed, time, interpolation)));
        // -360 times 12 is -4320 degrees, twelve full turns in the same 2 seconds, with both hands
        // easing out by circleOut.
        minute.addAction(Actions.sequence(Actions.delay(delay), Actions.rotateBy(speed * 12, time, interpolation)));

        // The 3.6 second delay outlasts the hands, which stop at 0.8 + 2.0 = 2.8 seconds. They
        // rest for 0.8 seconds before the 0.2 second fade, the notification and the removal.
        this.addAction(Actions.sequence(Actions.delay(3.6f), Actions.fadeOut(0.2f), Actions.run(() -> {
            MainScreenEvents.instance().getNotifications().onNext(new Notification(Notification.Type.SUCCESS,
                    assetManager.get("i18n/bundle", I18NBundle.class).format("gone",
                            Common.getTimeString(assetManager, 1000 * timeToWaste))));
        }), Actions.removeActor()));
    }
}
