package com.torromex.animarium;

import static org.junit.Assert.assertTrue;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.tutorial.Tutorial;
import com.torromex.host.Device;
import com.torromex.host.Phone;

import java.util.function.BooleanSupplier;

/** What the job tests share: the app started as the phone starts it, and the game's state reached quickly. */
final class Play {

    private Play() {
    }

    /** The app on its main screen, its tutorial at its first step. */
    static Device toMain() {
        return Phone.startToMain(null, null);
    }

    /** The app on its main screen with the tutorial done, as after the player's last step. */
    static Device afterTutorial() {
        return afterTutorial(null);
    }

    /** As {@link #afterTutorial()}, the phone's language {@code locale} (e.g. "ru"). */
    static Device afterTutorial(String locale) {
        Device phone = Phone.startToMain(null, locale);
        GameManager.getInstance().nextTutorialStep(Tutorial.END);
        phone.waitSeconds(0.5f);
        return phone;
    }

    /** Asserts that the screen shows {@code text} and returns the screen. */
    static String shows(Device phone, String text) {
        String screen = phone.screen();
        assertTrue("the screen shows no \"" + text + "\":\n" + screen, screen.contains(text));
        return screen;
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

    /** Draws frames until {@code done} holds, at most 10 s; fails with the screen otherwise. */
    static void waitFor(Device phone, BooleanSupplier done) {
        assertTrue(phone.screen(), until(phone, 10, done));
    }
}
