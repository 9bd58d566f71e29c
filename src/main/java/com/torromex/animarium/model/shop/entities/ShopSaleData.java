/*
 * Holds one sale as read from JSON through the Jackson property names; LocalShopSale parses its
 * date strings and takes its shop item id.
 */
package com.torromex.animarium.model.shop.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

@SuppressWarnings({ "UnusedDeclaration", "FieldCanBeLocal" })
public class ShopSaleData {
    @JsonProperty("sale_id") private int saleId;

    // LocalShopSale expects both dates as yyyy-MM-dd HH:mm:ss in UTC.
    @JsonProperty("date_end") private String endDate;

    // The identifier of the shop item the sale applies to.
    @JsonProperty("shop_item") private int shopItem;

    @JsonProperty("date_start") private String startDate;

    @JsonProperty("power") private BigDecimal power = BigDecimal.ZERO;

    public int getSaleId() {
        return saleId;
    }

    public int getShopItemId() {
        return shopItem;
    }

    public BigDecimal getPower() {
        return BigDecimal.ZERO;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
