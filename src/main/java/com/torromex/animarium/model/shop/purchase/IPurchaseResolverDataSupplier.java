/*
 * Read access to the shop items, both as a whole and looked up by purchase id.
 */
package com.torromex.animarium.model.shop.purchase;

import com.torromex.animarium.model.shop.entities.ShopItem;

public interface IPurchaseResolverDataSupplier {

    Iterable<ShopItem> getShopItems();
    ShopItem getShopItemById(String purchaseId);
}
