/*
 * Shows a gift icon with a countdown below it and a ClockActor overlapping the gift's right edge.
 * Once a second, set by the Timer, the countdown reads the lucky time from GameManager and formats
 * it as HH:mm:ss in GMT. It stores its centered X in an OriginActorValue user object and does not
 * call setX.
 */
package com.torromex.idiots.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.torromex.idiots.common.Common;
import com.torromex.idiots.common.Timer;
import com.torromex.idiots.controller.GameManager;
import com.torromex.idiots.view.OriginActorValue;
import com.torromex.idiots.view.widgets.FontsGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LuckyPriseActor extends Group {
	private static final String TAG = LuckyPriseActor.class.getSimpleName();
	private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

	private FontsGroup fontsGroup = new FontsGroup();
	private Timer timeRefresher = new Timer(1f);
	private final Image prise;


	public LuckyPriseActor(final AssetManager manager) {
		format.setTimeZone(TimeZone.getTimeZone("GMT"));

		final TextureAtlas mainAtlas = manager.get(Common.getCurrentPack(), TextureAtlas.class);
		final Label time = new Label("00:00", new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor())){
			@Override
			public void act(float delta) {
				super.act(delta);
				// reset and makeNow are called on timeRefresher before the first act. After that,
				// the text refreshes only when act returns a positive value.
				if(timeRefresher.act(delta) > 0) {
					float t = GameManager.getInstance().getGameModel().getLuckyTime();
					setText(format.format(new Date((long)(t * 1000))));
					pack();
					// Casts the existing user object and replaces it with val.x(x). x centers the
					// packed text under the gift, e.g. (38 - 30) / 2 = 4 for an unscaled width of
					// 30.
					OriginActorValue val = (OriginActorValue) getUserObject();
					final float x = (prise.getWidth() - Common.unscale(getWidth())) / 2;
					setUserObject(val.x(x));
				}
			}
		};
		timeRefresher.reset();
		timeRefresher.makeNow();
		fontsGroup.addActor(time);

		addActor(fontsGroup);

		// prise is assigned after the label is created, but the label reads it only inside act,
		// which runs after construction.
		prise = new Image(mainAtlas.findRegion("gift"));
		prise.setSize(38, 36);
		prise.setY(Common.unscale(time.getHeight()) + 4);
		addActor(prise);

		ClockActor clocks = new ClockActor(manager);
		// Centers the clock horizontally on the gift's right edge and sets it 5 units below the
		// gift's top.
		clocks.setPosition(prise.getWidth() - clocks.getWidth() / 2, prise.getY() - 5);
		addActor(clocks);

		// The width includes the half of the clock that sticks out past the gift.
		setSize(prise.getWidth() + clocks.getWidth() / 2, prise.getHeight());
	}

}
