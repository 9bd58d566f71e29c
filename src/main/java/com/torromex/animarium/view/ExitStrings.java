/*
 * Mutable holder for a title, a message, and yes and no texts.
 */
package com.torromex.animarium.view;

public class ExitStrings {

	public String title;
	public String message;
	
	public String yesString;
	public String noString;
}
