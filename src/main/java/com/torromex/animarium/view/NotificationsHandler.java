/*
 * Schedules notifications by id after a delay, and cancels them all.
 */
package com.torromex.animarium.view;

public interface NotificationsHandler {

    void showNotification(int id, String title, String message, float delayInSeconds);
    void cancelAllNotification();
}
