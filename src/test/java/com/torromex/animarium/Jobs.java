package com.torromex.animarium;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.torromex.animarium.view.actors.TutorialScreen;
import com.torromex.host.Device;

import java.util.function.BooleanSupplier;

/** Shared steps of the loader, top panel, tutorial and Back job tests. */
final class Jobs {

    private Jobs() {
    }

    /** The main screen after the tutorial, without the first big tutorial screen that the jump leaves on top. */
    static Device afterTutorial() {
        Device phone = Play.afterTutorial();
        for (Stage stage : phone.stages()) {
            for (Actor actor : stage.getActors().toArray()) {
                if (actor instanceof TutorialScreen) {
                    actor.remove();
                }
            }
        }
        phone.frames(1);
        return phone;
    }

    /** Draws frames in real time until {@code done} holds, at most {@code seconds}; returns whether it held. */
    static boolean until(Device phone, float seconds, BooleanSupplier done) {
        for (float waited = 0; !done.getAsBoolean(); waited += 0.1f) {
            if (waited >= seconds) {
                return false;
            }
            phone.waitSeconds(0.1f);
        }
        return true;
    }

    /** Waits until the screen shows {@code text}; fails with the screen otherwise. */
    static String showsWithin(Device phone, float seconds, String text) {
        until(phone, seconds, () -> phone.screen().contains(text));
        return Play.shows(phone, text);
    }
}
