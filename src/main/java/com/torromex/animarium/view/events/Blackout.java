/*
 * Kinds of blackout, each able to carry a BigInteger value; since an enum constant is one shared
 * object, setValue changes it for every holder until set again, and getValue reads an unset value
 * as zero.
 */
package com.torromex.animarium.view.events;

import java.math.BigInteger;

public enum Blackout {
    NONE, WAIT, HIDE_PALL, CHESTS, FULL, KICK_CHEST, BLACKJACK_OPEN, TRAVEL, WHITE, BUY_ENERGY_FOR_DRUGS, OPEN_SHOP, OPEN_DONATE, OPEN_LUCKY, OFFLINE_BONUS, CHEST_THROWING, OTHER_GAMES, TIME_WASTE, VK_REWARD_ALERT;
    private BigInteger value;

    public Blackout setValue(int value) {
        this.value = BigInteger.valueOf(value);
        return this;
    }

    public Blackout setValue(BigInteger value) {
        this.value = value;
        return this;
    }

    public BigInteger getValue() {
        return value != null ? value : BigInteger.ZERO;
    }
}
