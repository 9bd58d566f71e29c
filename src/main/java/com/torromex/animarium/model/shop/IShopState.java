/*
 * Exposes the shop's items as an Iterable.
 */
package com.torromex.animarium.model.shop;

import com.torromex.animarium.model.shop.entities.ShopItem;

public interface IShopState {
    Iterable<ShopItem> getShopItems();
}
