package com.torromex.animarium;

import static org.junit.Assert.assertTrue;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.tutorial.Tutorial;
import com.torromex.host.Device;
import com.torromex.host.Phone;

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
}
