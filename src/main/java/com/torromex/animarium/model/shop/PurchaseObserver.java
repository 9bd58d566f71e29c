/*
 * Receives platform purchase results and turns them into PurchaseCallback calls, deferred through
 * Gdx.app.postRunnable. Each handler first removes the pending callback for the id from the
 * connector's map, so each stored callback is used by at most one result. On Android a completed
 * purchase is checked through SqbaHelper, using the item's equivalent, the signature and the
 * original JSON, before success or error is reported. Callbacks may be null, and every invocation
 * checks for that.
 */
package com.torromex.animarium.model.shop;

import com.badlogic.gdx.Gdx;
import com.torromex.animarium.controller.SqbaHelper;
import com.torromex.animarium.model.shop.entities.ShopItem;
import com.torromex.animarium.model.shop.purchase.IPlatformObserver;

class PurchaseObserver implements IPlatformObserver {
    final PurchaseConnector connector;

    PurchaseObserver(PurchaseConnector connector) {
        this.connector = connector;
    }

    @Override
    public void inAppComplete(String idInApp, final String originalJson, final String signature) {
        // Posting defers the work to the libGDX application loop instead of the thread that
        // delivered the result.
        Gdx.app.postRunnable(() -> {
            final PurchaseCallback callback = connector.idToPurchaseCallback.remove(idInApp);

            switch (Gdx.app.getType()) {
                case Android: {
                    // Looks the item up by the id as received and expects the supplier to find an
                    // item with data for it.
                    ShopItem shopItem = connector.supplier.getShopItemById(idInApp);
                    SqbaHelper.getInstance().checkBillingAndroid(shopItem.getData().getEquivalent(), signature, originalJson, o -> {
                        if (callback != null) {
                            // The validation result arrives as an Object and is read as a Boolean:
                            // true means success and false means error.
                            if ((Boolean) o) {
                                callback.onSuccess();
                            } else {
                                callback.onError();
                            }
                        }
                    });
                    break;
                }
                // On iOS only an error is logged; the callback has already been removed and is
                // never called.
                case iOS: {
                    Gdx.app.error(PurchaseConnector.LOG_TAG, "Purchase validation on iOS is not supported yet!");
                    break;
                }
                // Other platforms, such as desktop, report success without validation.
                default: {
                    if (callback != null) callback.onSuccess();
                    break;
                }
            }

        });
    }

    @Override
    public void inAppError(String idInApp, final Throwable throwable) {
        Gdx.app.postRunnable(() -> {
            // A failed purchase removes the pending entry and reports onError; the throwable
            // itself is not passed on.
            PurchaseCallback callback = connector.idToPurchaseCallback.remove(idInApp);
            if (callback != null) callback.onError();
        });
    }

    @Override
    public void inAppCanceled(final String idInApp) {
        Gdx.app.postRunnable(() -> {
            // A cancelled purchase removes the pending entry and reports onCancel.
            PurchaseCallback callback = connector.idToPurchaseCallback.remove(idInApp);
            if (callback != null) callback.onCancel();
        });
    }
}
