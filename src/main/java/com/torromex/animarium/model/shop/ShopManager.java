/*
 * Builds the shop catalog from the purchases in GameConfig and runs purchases through a
 * PurchaseConnector. The constructor turns each configured Purchase into a ShopItem, stores the
 * list in the ShopState and indexes it by in-app id. The data supplier reads that state on every
 * call and is how the connector sees the items. A buy goes to the connector; on success the
 * matching configured Purchase is found again by id and handed to GameManager to activate, and
 * only then does the caller's success callback run.
 */
package com.torromex.animarium.model.shop;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.Purchase;
import com.torromex.animarium.model.shop.entities.ShopItem;
import com.torromex.animarium.model.shop.entities.ShopItemData;
import com.torromex.animarium.model.shop.entities.ShopSale;
import com.torromex.animarium.model.shop.purchase.IPurchaseResolverDataSupplier;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Manager to control shop
 *
 */

public class ShopManager {
    /**
     * Reads the state field on each call rather than keeping its own copy, so it sees whatever
     * items the constructor stored there.
     */
    private IPurchaseResolverDataSupplier dataSupplier = new IPurchaseResolverDataSupplier() {
        @Override
        public Iterable<ShopItem> getShopItems() {
            return state.getShopItems();
        }

        @Override
        public ShopItem getShopItemById(String inAppId) {
            return state.getShopItemByInAppId(inAppId);
        }
    };

    private ShopState state;
    private PurchaseConnector connector;

    public IShopState getState() {
        return state;
    }

    /**
     * Manager to control shop
     *
     * @param state null if not loaded before
     */
    public ShopManager(ShopState state) {
        // A null state means nothing was loaded, so a fresh one is made; either way its item list
        // is rebuilt below.
        this.state = state == null ? new ShopState() : state;
        List<ShopItem> items = new ArrayList<>();

        // Identifiers are positions in the config list starting at 0, so the first purchase gets 0
        // and the second 1.
        int i = 0;

        for(Purchase nextPurchase: GameConfig.getInstance().getPurchases()) {
            ShopItemData data = new ShopItemData();

            // The count's decimal text is parsed as a BigInteger, so it must print as a whole
            // number.
            data.setCrystals(new BigInteger(String.valueOf(nextPurchase.getDrugs())));
            data.setDisableAds(nextPurchase.isDisableAds());
            data.setPriceDefault(nextPurchase.getDefaultPrice());

            String defaultPrice = nextPurchase.getDefaultPrice();

            // The last character of the default price is cut off and the rest parsed, so "4.99$"
            // gives 4.99; an empty or otherwise unparsable price makes the constructor throw.
            data.setEquivalent(Float.valueOf(defaultPrice.substring(0, defaultPrice.length() - 1)));
            data.setIdentifier(i);
            data.setInAppId(nextPurchase.getId());

            ShopItem shopItem = new ShopItem(data);

            items.add(shopItem);
            i++;
        }

        // Replaces any items the given state held before.
        this.state.shopItems = items;

        for (ShopItem shopItem : this.state.shopItems) {
            // On Android ids are lowercased before indexing, so lookups through the map must use
            // the lowercased id there.
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                shopItem.getData().setInAppId(shopItem.getData().getInAppId().toLowerCase());
            }

            // Items without an id stay in the list but cannot be found by id.
            if (shopItem.getData().getInAppId() != null) {
                this.state.inAppNameToShopItem.put(shopItem.getData().getInAppId(), shopItem);
            }
        }

        // Created last, after the items and the map are filled.
        connector = new PurchaseConnector(dataSupplier);
    }

    /**
     * Calculate crystals count
     *
     * @param shopItem shop item
     * @return count of crystals
     */
    public BigInteger calculateCrystalCountForShopItem(ShopItem shopItem) {
        BigInteger result = shopItem.getData().getCrystals();
        return result;
    }

    private List<ShopSale> findSalesForShopItem(ShopItem item) {
        return null;
    }

    /**
     * Try to buy shop item
     *
     * @param shopItem source
     * @param onSuccess runs when buy success
     * @param onCancel runs when buy is cancelled
     * @param onError runs when buy failed
     */
    public void buy(ShopItem shopItem, final Runnable onSuccess, final Runnable onCancel, final Runnable onError) {
        connector.buy(shopItem, new PurchaseCallback() {
            @Override
            public void onSuccess() {
                String inApp = shopItem.getData().getInAppId();
                // The match against config ids is exact and case-sensitive; if none matches, an
                // IllegalStateException is thrown and the success callback does not run.
                Purchase purchase = Stream.of(GameConfig.getInstance().getPurchases()).filter(nextPurchase -> nextPurchase.getId().equals(inApp)).findFirst().orElseThrow(() ->
                        new IllegalStateException("purchase for inApp " + inApp + " not found "));

                GameManager.getInstance().activatePurchase(purchase);

                if (onSuccess != null ) onSuccess.run();
            }

            @Override
            public void onCancel() { if (onCancel != null) onCancel.run(); }

            @Override
            public void onError() { if (onError != null) onError.run(); }
        });
    }

    /**
     * Returns the price set on the item, or else its default price; the id must be a key in the
     * state's map, otherwise the item is null and getPrice throws a NullPointerException.
     */
    public String getPriceFromInApp(String inApp) {
        ShopItem item = dataSupplier.getShopItemById(inApp);
        String price = item.getPrice();
        return price;
    }

    private void giveReward(ShopItem shopItem, BigInteger bonusCrystals) {
        BigInteger crystals = bonusCrystals;
        if (bonusCrystals == null)
            crystals = shopItem.getData().getCrystals();

        GameManager.getInstance().getGameModel().addDrugs(crystals);
    }

    public IPurchaseResolverDataSupplier getDataSupplier() {
        return dataSupplier;
    }
}
