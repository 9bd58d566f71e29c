/*
 * Pairs the fixed ShopItemData with a price that can be set later; until one is set, or when it is
 * set to null, the data's default price is returned.
 */
package com.torromex.animarium.model.shop.entities;

/**
 * Class with data entity and volatility fields of shopItem
 *
 */
public class ShopItem {
    private String price;
    private ShopItemData data;

    public ShopItemData getData() {
        return data;
    }

    public ShopItem(ShopItemData data) {
        this.data = data;
    }

    public String getPrice() {
        return price != null ? price : data.getPriceDefault();
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
