package com.torromex.animarium;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.tutorial.Tutorial;
import com.torromex.animarium.view.actors.TutorialScreen;
import com.torromex.host.Device;
import com.torromex.host.Phone;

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
}
