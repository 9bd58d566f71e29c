/*
 * Callbacks through which a purchase platform reports that an item's in-app purchase completed,
 * was canceled or failed.
 */
package com.torromex.animarium.model.shop.purchase;

public interface IPlatformObserver {

    void inAppComplete(String itemId, String ticket, String signature);
    void inAppCanceled(String itemId);
    void inAppError(String itemId, Throwable reason);
}
