/*
 * Holds one banner entry that Jackson fills from JSON fields. Unknown keys are ignored, and the
 * getters are read-only and package-scoped.
 */
package com.torromex.blackbears;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
class BannerData {

    @JsonProperty("banner_id")
    private int bannerId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("img")
    private String imagePath;
    @JsonProperty("link")
    private String link;
    /**
     * Mapped from the key url_shema; the manager passes it as the packageName argument of
     * openGameRequest.
     */
    @JsonProperty("url_shema")
    private String urlScheme;

    int getBannerId() {
        return bannerId;
    }

    String getImagePath() {
        return imagePath;
    }

    String getLink() {
        return link;
    }

    String getName() {
        return name;
    }

    String getUrlScheme() {
        return urlScheme;
    }
}
