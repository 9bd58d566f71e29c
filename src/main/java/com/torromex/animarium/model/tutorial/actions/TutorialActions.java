/*
 * Base for tutorial steps. start subscribes to an event stream and stores the subscription, stop
 * ends it, and check advances when a goal is already met. The updated flag marks a progress change
 * until tutorialShowed clears it.
 */
package com.torromex.animarium.model.tutorial.actions;

import com.badlogic.gdx.assets.AssetManager;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torromex.animarium.controller.GameManager;

import rx.Subscription;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class TutorialActions {

    protected Subscription subscription;
    private boolean updated;

    public abstract void start();

    public void stop() {
        // The null check and the reset make stop harmless when it is called twice or before start.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public abstract void check();

    public boolean isUpdated() {
        return updated;
    }

    protected void needUpdateQuest() {
        // The flag is set before the refresh call, so anything that reads isUpdated during the
        // refresh sees true.
        updated = true;
        GameManager.getInstance().refreshTutorialEvent();
    }

    public void tutorialShowed() {
        updated = false;
    }

    public Object[] getParameters(AssetManager assetManager) {
        return null;
    }
}
