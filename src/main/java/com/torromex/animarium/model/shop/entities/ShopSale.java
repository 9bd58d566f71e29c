/*
 * Base for sales that report whether they are running, which shop item they apply to and their
 * power.
 */
package com.torromex.animarium.model.shop.entities;

import java.math.BigDecimal;

/**
 * ShopSale entity
 *
 */

@SuppressWarnings({ "UnusedDeclaration", "FieldCanBeLocal" })
public abstract class ShopSale {

    ShopSale() {}

    public abstract boolean isActive();
    public abstract int getShopItemID();
    public abstract BigDecimal getPower();
}
