/*
 * Describes one shop item bound from JSON, with the product_id key mapped to id. getId returns the
 * store identifier, lowercased on Android only. getPrice asks the platform store for a localized
 * price and falls back to the configured default price when none comes back.
 */
package com.torromex.animarium.model;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.animarium.controller.CoreManager;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Purchase {

    @JsonProperty("product_id")
    private String id;

    private boolean disableAds;

    private int drugs;

    private int brains;

    private String price;

    private boolean best;

    private boolean lucky;

    public String getId() {
        // On Android, id is lowercased, so a config id "Pack_A" is reported as "pack_a". A null id
        // here throws NullPointerException.
        return Gdx.app.getType() == Application.ApplicationType.Android ? id.toLowerCase() : id;
    }

    public int getDrugs() {
        return drugs;
    }

    public int getBrains() {
        return brains;
    }

    public boolean isBest() {
        return best;
    }

    public boolean isLucky() {
        return lucky;
    }

    public boolean isDisableAds() {
        return disableAds;
    }


    public String getDefaultPrice() {
        return price;
    }

    public String getPrice() {
        String currentPrice = null;
        switch (Gdx.app.getType()) {
            case iOS:
                // Both checks must pass. Without a manager, or when the store has no information
                // for this id, control falls through to the default price below.
                if (PurchaseSystem.hasManager() && PurchaseSystem.getInformation(id) != null) {
                    currentPrice = PurchaseSystem.getInformation(id).getLocalPricing();
                    // Returns at once, skipping the null fallback below, so a null local pricing
                    // reaches the caller as null.
                    return currentPrice;
                }
                break;
            case Android:
                // The result may be null when the shop manager has no price, and the check below
                // then applies.
                currentPrice = CoreManager.instance().getShopManager().getPriceFromInApp(getId().toLowerCase());
                break;
        }
        // Covers platforms outside the switch as well as any lookup that yields no price.
        if (currentPrice == null) {
            currentPrice = price;
        }

        return currentPrice;
    }

}
