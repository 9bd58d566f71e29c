/*
 * Jackson-mapped description of one server banner: id, image URL, link, type, orientation, version
 * and zip. NetworkManager reads a list of these from the banners node of the check-version reply.
 */
package com.torromex.sqba.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BannersInfo {
	@JsonProperty("banner_id")
	public String bannerId;

	@JsonProperty("banner_url")
	public String bannerUrl;

	@JsonProperty("link")
	public String bannerLink;

	@JsonProperty("type")
	public BannerType bannerType;

	@JsonProperty("orientation")
	public String orientation;

	@JsonProperty("version")
	public String version;

	@JsonProperty("zip")
	public String zip;

	public BannersInfo() {

	}

	/**
	 * Field-by-field copy in which every reference is assigned as it is.
	 */
	public BannersInfo(BannersInfo nativeBannersInfo) {

		bannerId = nativeBannersInfo.bannerId;
		bannerUrl = nativeBannersInfo.bannerUrl;
		bannerLink = nativeBannersInfo.bannerLink;
		bannerType = nativeBannersInfo.bannerType;

		orientation = nativeBannersInfo.orientation;
		version = nativeBannersInfo.version;
		zip = nativeBannersInfo.zip;
	}
}
