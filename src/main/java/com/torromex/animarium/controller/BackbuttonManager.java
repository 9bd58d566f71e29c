/*
 * Sends a back press to whoever subscribes to back-button events. When nothing is listening, it
 * emits Blackout.NONE on the blackout stream instead.
 */
package com.torromex.animarium.controller;

import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;

public class BackbuttonManager implements IBackpressManager {

    @Override
    public void backButtonPressed() {
        if (MainScreenEvents.instance().getBackButtonEvents().hasObservers()) {
            MainScreenEvents.instance().getBackButtonEvents().onNext(null);
        } else {
            MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
        }
    }
}
