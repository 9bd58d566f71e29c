/*
 * Holds one shared set of RxJava subjects through which main-screen code posts and observes
 * blackouts, flying money, notifications, touch state, view events, app-open and mail requests and
 * back presses. Callers reach it through instance(), which builds it lazily, or through init(),
 * which completes the old subjects before replacing them, so earlier subscribers get onCompleted
 * and have to subscribe again to the new instance.
 */
package com.torromex.animarium.view.controllers;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.animarium.common.Pair;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.animarium.view.events.MoneyFlyEvent;
import com.torromex.animarium.view.events.Notification;
import com.torromex.animarium.view.events.ViewEvents;

import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class MainScreenEvents implements Disposable {

    private static MainScreenEvents instance;

    /**
     * A BehaviorSubject, so a new subscriber first gets the most recent blackout; the publish
     * subjects below pass on only items sent after subscribing.
     */
    private BehaviorSubject<Blackout> blackouts = BehaviorSubject.create();
    private PublishSubject<MoneyFlyEvent> moneyFlyEvents = PublishSubject.create();
    private PublishSubject<Notification> notifications = PublishSubject.create();
    private PublishSubject<Boolean> overTouch = PublishSubject.create();
    private PublishSubject<ViewEvents> viewEvents = PublishSubject.create();
    private PublishSubject<Pair<String, String>> openAppEvents = PublishSubject.create();
    private PublishSubject<I18NBundle> sendMailEvents = PublishSubject.create();
    private PublishSubject<Void> backButtonEvents = PublishSubject.create();

    /**
     * Completes every subject of the current instance and then builds a fresh one; dispose()
     * clears the static field, which is set again at once.
     */
    public static void init() {
        if (instance != null)
            instance.dispose();
        instance = new MainScreenEvents();
    }

    public static MainScreenEvents instance() {
        if (instance == null) {
            instance = new MainScreenEvents();
        }

        return instance;
    }

    private MainScreenEvents() {}

    public BehaviorSubject<Blackout> getBlackouts() {
        return blackouts;
    }

    public PublishSubject<MoneyFlyEvent> getMoneyFlyEvents() {
        return moneyFlyEvents;
    }

    public PublishSubject<Notification> getNotifications() {
        return notifications;
    }

    public PublishSubject<Boolean> getOverTouch() {
        return overTouch;
    }

    public PublishSubject<ViewEvents> getViewEvents() {
        return viewEvents;
    }

    public PublishSubject<Pair<String, String>> getOpenAppEvents() {
        return openAppEvents;
    }

    public PublishSubject<I18NBundle> getSendMailEvents() {
        return sendMailEvents;
    }

    public PublishSubject<Void> getBackButtonEvents() {
        return backButtonEvents;
    }

    @Override
    public void dispose() {
        this.blackouts.onCompleted();
        this.moneyFlyEvents.onCompleted();
        this.notifications.onCompleted();
        this.overTouch.onCompleted();
        this.viewEvents.onCompleted();
        this.openAppEvents.onCompleted();
        this.sendMailEvents.onCompleted();
        this.backButtonEvents.onCompleted();

        // Clearing the static field makes the next instance() call build a new set of subjects
        // instead of handing out completed ones.
        instance = null;
    }
}
