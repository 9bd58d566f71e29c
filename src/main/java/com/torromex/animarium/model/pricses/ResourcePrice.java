/*
 * Chest prize of a BigInteger amount of one goods kind; two prizes are equal when their goods
 * match, whatever the amounts.
 */
package com.torromex.animarium.model.pricses;

import com.torromex.animarium.controller.GameManager;

import java.math.BigInteger;

public class ResourcePrice implements ChestPrise {

    public final GameManager.Goods good;
    public final BigInteger value;

    /**
     * The no-arg form leaves good null and value zero, and both equals and hashCode accept a null
     * good.
     */
    public ResourcePrice() {
        good = null;
        value = BigInteger.ZERO;
    }

    public ResourcePrice(GameManager.Goods good, BigInteger value) {
        this.good = good;
        this.value = value;
    }


    @Override
    public boolean equals(Object obj) {

        return obj instanceof ResourcePrice && this.good == ((ResourcePrice) obj).good;
    }

    @Override
    public int hashCode() {
        return good != null ? good.hashCode() : 0;
    }
}
