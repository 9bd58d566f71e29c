/*
 * Wraps a Tutorial with a next-event flag; getMessage hands out the tutorial's key and isBigScreen
 * its big-screen flag, both read from the tutorial given to the constructor.
 */
package com.torromex.animarium.view.events;

import com.torromex.animarium.model.tutorial.Tutorial;

public class TutorialEvent {

    private final Tutorial tutorial;
    private final boolean nextEvent;

    public TutorialEvent(Tutorial tutorial, boolean nextEvent) {
        this.tutorial = tutorial;
        this.nextEvent = nextEvent;
    }

    public String getMessage() {
        return tutorial.getKey();
    }

    public boolean isBigScreen() {
        return tutorial.isBigScreen();
    }

    public Tutorial getTutorial() {
        return tutorial;
    }

    public boolean isNextEvent() {
        return nextEvent;
    }
}
