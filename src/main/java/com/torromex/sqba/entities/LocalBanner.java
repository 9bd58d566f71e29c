/*
 * Record of a banner kept on the device, serialized with Jackson, with unknown keys ignored on
 * reading. It holds optional portrait and landscape image entries, the directory that holds them,
 * id, version, source URL, link, type and a used flag. Image paths are built by joining that
 * directory with each entry's file name.
 */
package com.torromex.sqba.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalBanner {

	@JsonProperty("portrait")
	private Banner portrait;

	@JsonProperty("landscape")
	private Banner landscape;

	@JsonProperty("path_dir")
	private String pathDir;

	/**
	 * The JSON key is the exact text read back from stored data; changing it stops older stored
	 * records from filling this field.
	 */
	@JsonProperty("banner_d")
	private String id;

	@JsonProperty("version")
	private String version;

	@JsonProperty("banner_url")
	private String bannerUrl;

	@JsonProperty("link")
	private String link;

	@JsonProperty("banner_type")
	private BannerType type;

	@JsonProperty("used")
	private boolean used;

	public LocalBanner() { /*for deserialize*/ }

	/**
	 * Each Banner entry gets a new object, so the copy's close arrays are independent; the other
	 * fields are plain assignments.
	 */
	public LocalBanner(LocalBanner nativeLocalBanner) {

		if (nativeLocalBanner.portrait != null) {
			portrait = new Banner(nativeLocalBanner.portrait);
		}

		if (nativeLocalBanner.landscape != null) {
			landscape = new Banner(nativeLocalBanner.landscape);
		}


		pathDir = nativeLocalBanner.pathDir;
		id = nativeLocalBanner.id;
		version = nativeLocalBanner.version;
		bannerUrl = nativeLocalBanner.bannerUrl;
		link = nativeLocalBanner.link;
		type = nativeLocalBanner.type;
		used = nativeLocalBanner.used;
	}

	public void setParhDir(String pathDir) {
		this.pathDir = pathDir;
	}

	public String getPathDir() {
		return pathDir;
	}

	//nullable
	public String getLandscapePath() {
		// For example, pathDir "banners/7" and img "land.png" give "banners/7/land.png" where the
		// separator is "/"; a null pathDir gives a path starting with "null".
		return landscape == null ? null : pathDir + File.separator + landscape.img;
	}

	//nullable
	public String getPortraitPath() {
		return portrait == null ? null : pathDir + File.separator + portrait.img;
	}

	//nullable
	public Banner getPortrait() {
		return portrait;
	}

	//nullable
	public Banner getLandscape() {
		return landscape;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public void setType(BannerType type) {
		this.type = type;
	}

	public BannerType getType() {
		return type;
	}

	/**
	 * The flag can only be turned on; nothing here clears it, and the copy constructor carries it
	 * over.
	 */
	public void setUsedFlug() {
		used = true;
	}

	public boolean isUsed() {
		return used;
	}
}
