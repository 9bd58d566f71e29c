/*
 * Starts platform in-app purchases and keeps one pending callback per in-app id until
 * PurchaseObserver reports the result. The constructor asks the platform connector for a resolver
 * wired to a PurchaseObserver that wraps this connector. buy normalises the id, stores the
 * callback and calls requestPurchase. The observer later removes the callback from
 * idToPurchaseCallback and fires it.
 */
package com.torromex.animarium.model.shop;

import com.badlogic.gdx.Gdx;
import com.torromex.animarium.controller.CoreManager;
import com.torromex.animarium.model.shop.entities.ShopItem;
import com.torromex.animarium.model.shop.purchase.IPlatformObserver;
import com.torromex.animarium.model.shop.purchase.IPurchaseResolverDataSupplier;
import com.torromex.animarium.model.shop.purchase.PurchasePlatformResolver;

import java.util.HashMap;
import java.util.Map;

class PurchaseConnector {
    static final String LOG_TAG = PurchaseConnector.class.getSimpleName();

    /**
     * Shared with PurchaseObserver; keys are ids after prepareInAppIdForPlatform.
     */
    Map<String, PurchaseCallback> idToPurchaseCallback = new HashMap<>();

    private PurchasePlatformResolver resolver;
    /**
     * Built in the field initializer, so it exists before the constructor hands it to the
     * resolver.
     */
    private IPlatformObserver platformObserver = new PurchaseObserver(this);

    IPurchaseResolverDataSupplier supplier;

    PurchaseConnector(IPurchaseResolverDataSupplier supplier) {
        this.supplier = supplier;

        resolver = CoreManager.instance().getPlatformConnector().generatePurchaseResolver(supplier, platformObserver);
    }

    void buy(ShopItem shopItem, PurchaseCallback callback) {
        // A missing item, item data or in-app id fails at once with onError, and no request is
        // sent.
        if (shopItem == null || shopItem.getData() == null || shopItem.getData().getInAppId() == null) {
            if (callback != null) callback.onError();
            return;
        }

        String inAppId = prepareInAppIdForPlatform(shopItem.getData().getInAppId());

        // If the id is already pending, the new callback gets onCancel and then replaces the old
        // entry, which receives nothing further.
        if (idToPurchaseCallback.containsKey(inAppId) && callback != null) callback.onCancel();
        idToPurchaseCallback.put(inAppId, callback);

        resolver.requestPurchase(inAppId);
    }

    private String prepareInAppIdForPlatform(String inAppId) {
        switch (Gdx.app.getType()) {
            case Android:
                // On Android the id is lower-cased, so "Gold_Pack" becomes "gold_pack"; other
                // platforms pass it unchanged.
                return inAppId.toLowerCase();
            default:
                return inAppId;
        }
    }
}
