package com.torromex.animarium;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.tutorial.Tutorial;
import com.torromex.animarium.view.actors.TutorialScreen;
import com.torromex.host.Device;
import com.torromex.host.Phone;

import java.util.function.BooleanSupplier;

/** Shared steps of the loader, top panel, tutorial and Back job tests. */
final class Jobs {

    private Jobs() {
    }

    /**
     * The app started (with the launch link {@code uri}, null for none) on its main screen after the tutorial,
     * without the first big tutorial screen that the jump leaves on top.
     */
    static Device afterTutorial(String uri) {
        Device phone = Phone.startToMain(uri, null);
        GameManager.getInstance().nextTutorialStep(Tutorial.END);
        phone.waitSeconds(0.5f);
        return dropTutorialScreens(phone);
    }

    /** Takes the big tutorial screens off the main screen, as their taps would. */
    static Device dropTutorialScreens(Device phone) {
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
