/*
 * One banner image: its file name and a close int array, read from JSON with unknown keys ignored.
 */
package com.torromex.sqba.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner {
	@JsonProperty("img")
	public String img;

	@JsonProperty("close")
	public int[] close;

	public Banner() { /*for serialize*/ }

	/**
	 * Copies img and gives the copy its own close array; a null close stays null.
	 */
	public Banner(Banner nativeBanner) {
		img = nativeBanner.img;

		if (nativeBanner.close != null) {
			close = new int[nativeBanner.close.length];
			close = Arrays.copyOf(nativeBanner.close, nativeBanner.close.length);
		}
	}

}
