/*
 * Immutable event carrying a GameManager.Goods kind and a BigInteger amount of it.
 */
package com.torromex.animarium.model.events;

import com.torromex.animarium.controller.GameManager;

import java.math.BigInteger;

public class GoodsEvent {
    public final GameManager.Goods goods;
    public final BigInteger value;

    public GoodsEvent(GameManager.Goods goods, BigInteger value) {
        this.value = value;
        this.goods = goods;
    }
}
