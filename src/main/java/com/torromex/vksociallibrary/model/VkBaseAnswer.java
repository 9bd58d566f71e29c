package com.torromex.vksociallibrary.model;

/**
 * What the VK module hands back to the game when it closes.
 */
public class VkBaseAnswer {

    /**
     * Coins earned during the VK session.
     */
    public double countCoins;

    public VkBaseAnswer(double countCoins) {
        this.countCoins = countCoins;
    }
}
