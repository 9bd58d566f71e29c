package com.torromex.animarium.model.shop;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.animarium.model.shop.entities.ShopItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of shop related to player
 */
public class ShopState implements IShopState {
    /**
     * Both fields are ignored by Jackson: they are rebuilt from config by ShopManager and never
     * serialized.
     */
    @JsonIgnore List<ShopItem> shopItems;
    @JsonIgnore Map<String, ShopItem> inAppNameToShopItem = new HashMap<>();

    /**
     * Get shop items
     *
     * @return iterable for shop items */
    @Override
    @JsonIgnore
    public Iterable<ShopItem> getShopItems() {
        return shopItems;
    }

    /**
     * Get shop item by inApp identifier
     *
     * @param inAppId source identifier */
    @JsonIgnore
    public ShopItem getShopItemByInAppId(String inAppId) {
        // Returns null for an unknown id. On Android, keys are stored lowercased.
        return inAppNameToShopItem.get(inAppId);
    }
}
