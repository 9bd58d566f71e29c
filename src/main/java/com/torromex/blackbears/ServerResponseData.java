/*
 * Jackson-mapped server reply with a page name and an array of banner entries, of which only the
 * banners are exposed.
 */
package com.torromex.blackbears;

import com.fasterxml.jackson.annotation.JsonProperty;

class ServerResponseData {
    @JsonProperty("page_name")
    private String pageName;

    @JsonProperty("banners")
    private BannerData[] bannersData;

    public BannerData[] getBannersData() {
        return bannersData;
    }
}
