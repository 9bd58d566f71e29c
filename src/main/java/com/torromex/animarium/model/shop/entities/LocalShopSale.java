/*
 * A sale whose active window comes from the start and end timestamps in ShopSaleData, read as UTC
 * in the form yyyy-MM-dd HH:mm:ss; the item id and power are passed through from the data.
 */
package com.torromex.animarium.model.shop.entities;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ShopSale entity
 *
 */
public class LocalShopSale extends ShopSale {

    private ShopSaleData data;

    public ShopSaleData getData() {
        return data;
    }

    private long startDate;
    private long endDate;

    public LocalShopSale(ShopSaleData data) {
        this.data = data;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // If a date fails to parse, the stack trace is printed and the end stays 0, so isActive
        // returns false.
        try {
            startDate = dateFormat.parse(data.getStartDate()).getTime();
            endDate = dateFormat.parse(data.getEndDate()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isActive() {
        long current = System.currentTimeMillis();
        // Both ends of the window are inclusive.
        return startDate <= current && current <= endDate;
    }

    @Override
    public int getShopItemID() {
        return getData().getShopItemId();
    }

    @Override
    public BigDecimal getPower() {
        return getData().getPower();
    }
}
