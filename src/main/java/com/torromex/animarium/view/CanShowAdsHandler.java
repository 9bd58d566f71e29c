/*
 * Rechecks the subclass's canShow whenever the inherited timer's act returns a positive value. The
 * new state is published on canShowAdsEvents only when it differs from the previous one.
 */
package com.torromex.animarium.view;

import com.torromex.animarium.common.Timer;
import com.torromex.animarium.controller.GameManager;

import rx.subjects.PublishSubject;

/**
 * Periodically checks whether ads can be shown and publishes changes.
 */
public abstract class CanShowAdsHandler extends Timer {

    private static final String TAG = CanShowAdsHandler.class.getSimpleName();

    /**
     * Starts true, so a first check that also returns true publishes nothing.
     */
    private boolean canShowAds = true;

    private PublishSubject<Boolean> canShowAdsEvents = PublishSubject.create();

    public CanShowAdsHandler() {
        super(600.0f);
    }

    public void checkState() {

        boolean oldValue = canShowAds;
        canShowAds = canShow();

        if (oldValue != canShowAds) {
            canShowAdsEvents.onNext(canShowAds);
        }

    }

    @Override
    public int act(float time) {
        int value = super.act(time);
        // A zero or negative return leaves the stored state untouched.
        if (value > 0) {
            checkState();
        }
        return value;
    }

    protected abstract boolean canShow();

    public boolean canShowAds() {
        return (canShowAds || GameManager.getInstance().isAdsDisable());
    }

    /**
     * Subscribers receive only changes, not the current value.
     */
    public PublishSubject<Boolean> getCanShowAdsEvents() {
        return canShowAdsEvents;
    }
}
