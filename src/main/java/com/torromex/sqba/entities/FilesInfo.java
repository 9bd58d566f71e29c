/*
 * File-package metadata (version, player group, hash, zip) that NetworkManager reads from the
 * files node of the check-version reply, plus a field-for-field copy constructor.
 */
package com.torromex.sqba.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FilesInfo {
	@JsonProperty("version")
	public String version;

	@JsonProperty("player_group")
	public int playerGroup;

	@JsonProperty("hash")
	public String hash;

	@JsonProperty("zip")
	public String zip;

	public FilesInfo() {

	}

	public FilesInfo(FilesInfo nativeFilesInfo) {
		version = nativeFilesInfo.version;
		playerGroup = nativeFilesInfo.playerGroup;
		hash = nativeFilesInfo.hash;
		zip = nativeFilesInfo.zip;
	}
}
