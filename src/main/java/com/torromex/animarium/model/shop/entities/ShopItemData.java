/*
 * Holds the fixed description of one shop item, with the JSON names given by the Jackson
 * annotations. ShopManager fills it from the game config, and ShopItem reads its default price
 * through the package-private getter.
 */
package com.torromex.animarium.model.shop.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigInteger;

/**
 * ShopItem entity
 *
 */

public class ShopItemData {

    @JsonProperty("id") private int identifier;

    /**
     * Starts at zero when no count is set or read.
     */
    @JsonProperty("crystals") private BigInteger crystals = BigInteger.ZERO;

    /**
     * Matched against ids from the store and from the config; on Android ShopManager lowercases
     * it.
     */
    @JsonProperty("iap") private String inAppId;

    @JsonProperty("price_default") private String priceDefault;

    /**
     * The default price as a number, taken from the price text without its last character.
     */
    @JsonProperty("equivalent") private float equivalent;

    @JsonProperty("name") String caption;

    @JsonProperty("disable_ads") private boolean disableAds;

    @JsonProperty("hidden") private boolean hidden;

    public int getIdentifier() {
        return identifier;
    }

    public BigInteger getCrystals() {
        return crystals;
    }

    /**
     * Package-private, so only classes in this package, such as ShopItem, can read the default
     * price directly.
     */
    String getPriceDefault() {
        return priceDefault;
    }

    public float getEquivalent() {
        return equivalent;
    }

    public String getInAppId() {
        return inAppId;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isAdsDisabled() {
        return disableAds;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setInAppId(String inAppId) {
        this.inAppId = inAppId;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setCrystals(BigInteger crystals) {
        this.crystals = crystals;
    }

    public void setDisableAds(boolean disableAds) {
        this.disableAds = disableAds;
    }

    public void setPriceDefault(String priceDefault) {
        this.priceDefault = priceDefault;
    }

    public void setEquivalent(float equivalent) {
        this.equivalent = equivalent;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
