/*
 * Four plain constants with no state, posted through the view-events subject.
 */
package com.torromex.animarium.view.events;

public enum ViewEvents {
    BLOCK, CLOSE_CHEST, FINISH_TRAVEL, NOTIFICATION_REQUEST
}
