package com.torromex.sqba.referrals;

/**
 * Rewards taken for installs by the player's ref link: how many, and the id of the last one.
 */
public class TakeRewardResult {
    public int lastRewardId;
    public int rewardCount;

    public TakeRewardResult(int lastRewardId, int rewardCount) {
        this.lastRewardId = lastRewardId;
        this.rewardCount = rewardCount;
    }
}
