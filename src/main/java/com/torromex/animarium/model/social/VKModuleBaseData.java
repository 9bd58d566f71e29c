/*
 * Holds the reward amounts, group ids, wall-post message and photo link for the VK module, and can
 * be built only through the nested Builder because the constructor is private. The Builder fills
 * one instance through its setters and can read the values back before building. generate then
 * hands that instance over and starts a fresh one. Unset money values stay zero, unset group lists
 * stay empty and unset strings stay null.
 */
package com.torromex.animarium.model.social;

import java.math.BigInteger;

public class VKModuleBaseData {

    /**
     * Rewards default to zero rather than null, so a Builder that never sets them still yields
     * usable amounts; a setter given null replaces the zero.
     */
    private BigInteger moneyForConnect = BigInteger.ZERO;
    private BigInteger moneyForJoinGameGroup = BigInteger.ZERO;
    private BigInteger moneyForInviteFriend = BigInteger.ZERO;
    private BigInteger moneyForShareOnWall = BigInteger.ZERO;

    private long gameGroupId;
    /**
     * Defaults to an empty array; getOtherGroups returns this array itself, so changes made by a
     * caller show up here.
     */
    private long[] otherGroups = new long[]{};

    private String messageShareOnWall;
    private String shareLinkPhoto;

    private VKModuleBaseData() {

    }

    public BigInteger getMoneyForConnect() {
        return moneyForConnect;
    }

    public BigInteger getMoneyForJoinGameGroup() {
        return moneyForJoinGameGroup;
    }

    public BigInteger getMoneyForInviteFriend() {
        return moneyForInviteFriend;
    }

    public BigInteger getMoneyForShareOnWall() {
        return moneyForShareOnWall;
    }

    public long getGameGroupId() {
        return gameGroupId;
    }

    public long[] getOtherGroups() {
        return otherGroups;
    }

    public String getMessageShareOnWall() {
        return messageShareOnWall;
    }

    public String getShareLinkPhoto() {
        return shareLinkPhoto;
    }

    public static class Builder {

        /**
         * The instance being filled; the setters write its private fields directly, which the
         * nesting allows.
         */
        private VKModuleBaseData baseData;

        public Builder() {
            reset();
        }

        public void reset() {
            baseData = new VKModuleBaseData();
        }

        /**
         * Resets before returning, so setters called afterwards go to a new instance and cannot
         * change the object already handed out.
         */
        public VKModuleBaseData generate() {
            VKModuleBaseData result = baseData;

            reset();

            return result;
        }

        public Builder setMoneyForConnect(BigInteger moneyForConnect) {
            baseData.moneyForConnect = moneyForConnect;
            return this;
        }

        public Builder setMoneyForJoinGameGroup(BigInteger moneyForJoinGameGroup) {
            baseData.moneyForJoinGameGroup = moneyForJoinGameGroup;
            return this;
        }

        public Builder setMoneyForInviteFriend(BigInteger moneyForInviteFriend) {
            baseData.moneyForInviteFriend = moneyForInviteFriend;
            return this;
        }

        public Builder setMoneyForShareOnWall(BigInteger moneyForShareOnWall) {
            baseData.moneyForShareOnWall = moneyForShareOnWall;
            return this;
        }

        public Builder setGameGroupId(long gameGroupId) {
            baseData.gameGroupId = gameGroupId;
            return this;
        }

        /**
         * Stores the caller's array as is, without copying.
         */
        public Builder setOtherGroups(long[] otherGroups) {
            baseData.otherGroups = otherGroups;
            return this;
        }

        public Builder setMessageShareOnWall(String messageShareOnWall) {
            baseData.messageShareOnWall = messageShareOnWall;
            return this;
        }

        public Builder setShareLinkPhoto(String shareLinkPhoto) {
            baseData.shareLinkPhoto = shareLinkPhoto;
            return this;
        }

        /**
         * These getters read the instance still being built, so they show what generate would
         * return at this moment.
         */
        public BigInteger getMoneyForConnect() {
            return baseData.moneyForConnect;
        }

        public BigInteger getMoneyForJoinGameGroup() {
            return baseData.moneyForJoinGameGroup;
        }

        public BigInteger getMoneyForInviteFriend() {
            return baseData.moneyForInviteFriend;
        }

        public BigInteger getMoneyForShareOnWall() {
            return baseData.moneyForShareOnWall;
        }

        public long getGameGroupId() {
            return baseData.gameGroupId;
        }

        public long[] getOtherGroups() {
            return baseData.otherGroups;
        }

        public String getMessageShareOnWall() {
            return baseData.messageShareOnWall;
        }

        public String getShareLinkPhoto() {
            return baseData.shareLinkPhoto;
        }
    }
}
