/*
 * Base for one reel cell, fixed at 132 by 48, that reports its prize and refreshes its value when
 * the reel wraps it.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.torromex.animarium.model.pricses.ChestPrise;

public abstract class BlackJackItemActor extends Group {
	public static final int HEIGHT = 48;
	public static final int WIDTH = 132;

	public BlackJackItemActor() {
		setSize(WIDTH, HEIGHT);
	}

	public abstract ChestPrise getPrise();

	public abstract void refreshValue();
}
