/*
 * Spins a vertical reel of prize cells clipped to the group's bounds. Once size and items are set,
 * init lays the cells out. rotate starts a spin, and act then moves every cell by a per-call step
 * that grows and, after a random delay of 1 to 2 s, shrinks, wrapping cells that fall below the
 * target to the top. When the step nearly dies, the cell in the window is chosen, the cells ease
 * into place and the end callback runs.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.torromex.animarium.model.pricses.ChestPrise;

public class BlackJackItems extends Group {
	private static final String TAG = BlackJackItems.class.getSimpleName();
	private static final float END_MOVE_DELAY = .2f;
	private final float itemHeight = BlackJackItemActor.HEIGHT;
	private final float itemWidth = BlackJackItemActor.WIDTH;
	private float widgetsHeight;
	private float padding = 5f;
	private float overMove = 10f;
	private float target = 0f;
	private float speed = .28f;
	private float timeFrom = 1f;
	private float timeTo = 2f;
	private Array<BlackJackItemActor> items;
	private ChestPrise selectedItem;
	private Runnable endRotateCallback;
	private float deltaDistance = 0;
	private float sign = -1f;
	private boolean isRotate = false;

	public BlackJackItems() {
		items = new Array<>();
	}

	public BlackJackItems(Array<BlackJackItemActor> items) {
		this.items = items;
	}

	public void init() {
		// items.size / 2 is integer division before ceil, so 5 cells give 2. The target is then 2
		// * -48 + 5 = -91, and widgetsHeight is 5 * 53 - 5 - 91 = 169.
		int center = Float.valueOf(MathUtils.ceil(items.size / 2)).intValue();
		overMove = getHeight() / 2 - (padding * 2 + itemHeight) / 2;

		target = center * -itemHeight + padding;

		float start = center * -itemHeight + overMove;

		for (Actor actor : items) {
			actor.setPosition(0, start);
			start += padding + itemHeight;
			addActor(actor);
		}

		widgetsHeight = items.size * (padding + itemHeight) - padding + target;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// items that scrolled below the target wrap around to the top
		for (BlackJackItemActor item : items) {
			// A cell at -93 lies 2 below -91, so it moves to 169 - 2 + 5 = 172 and refreshes its
			// value.
			if (item.getY() <= target) {
				float dif = target - item.getY();
				item.setPosition(item.getX(), widgetsHeight - dif + padding);
				item.refreshValue();
			}
		}

		// Starts at -1 and gains speed * sign on each call, growing more negative while sign is -1
		// and climbing back after the flip. At -0.3 or above it snaps. Setting it to 1 afterwards
		// leaves both branches idle until the next rotate.
		if (deltaDistance < -.3f) {
			deltaDistance += speed * sign;

			for (Actor item : items) {
				item.moveBy(0, deltaDistance);
			}
		} else if (deltaDistance < 0) {
			float move = findLastMove();

			for (Actor item : items) {
				item.addAction(Actions.moveBy(0, move, END_MOVE_DELAY));
			}

			if (endRotateCallback != null) {
				// Waits END_MOVE_DELAY, so the callback runs after the snapping moves end.
				this.addAction(Actions.sequence(
						Actions.delay(END_MOVE_DELAY),
						Actions.run(endRotateCallback)
				));
			}

			deltaDistance = 1f;
		}
	}

	public void rotate() {
		selectedItem = null;
		sign = -1f;
		isRotate = true;
		addAction(Actions.sequence(
			Actions.delay(MathUtils.random(timeFrom, timeTo)),
			Actions.run(() -> sign = -sign)
		));
		deltaDistance = -1f;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// This flush keeps earlier batched drawing outside the clip. The second flush draws the
		// cells before the clip ends.
		batch.flush();
		if (clipBegin()) {
			super.draw(batch, parentAlpha);
			batch.flush();
			clipEnd();
		}
	}

	public void setEndRotateCallback(Runnable endRotateCallback) {
		this.endRotateCallback = endRotateCallback;
	}

	public float getPadding() {
		return padding;
	}

	public void setPadding(float padding) {
		this.padding = padding;
	}

	public float getOverMove() {
		return overMove;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getTimeFrom() {
		return timeFrom;
	}

	public void setTimeFrom(float timeFrom) {
		this.timeFrom = timeFrom;
	}

	public float getTimeTo() {
		return timeTo;
	}

	public void setTimeTo(float timeTo) {
		this.timeTo = timeTo;
	}

	public ChestPrise getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Takes the first cell in array order whose y lies between overMove and height minus overMove,
	 * records its prize and returns the shift that puts it at overMove + padding. With none it
	 * returns 0 and the selection stays null.
	 */
	private float findLastMove() {
		for (BlackJackItemActor item : items) {
			if (item.getY() >= overMove && item.getY() <= getHeight() - overMove) {
				selectedItem = item.getPrise();
				return overMove - item.getY() + padding;
			}
		}
		return 0f;
	}
}
