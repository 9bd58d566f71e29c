/*
 * Builds the offer panel for the lucky purchase: a stretched background, a close button, a buy
 * button with the price, a crossed-out old price, two colored strips listing the brains and drugs
 * granted, a countdown label and a header. The constructor finds the lucky purchase in GameConfig
 * and then lays out every widget from the bottom up. Each widget's position is computed from the
 * widget placed before it, so the build steps must run in this order. Blackout and notification
 * events are sent through MainScreen's streams, and GameManager handles the actual purchase.
 */
package com.torromex.idiots.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.idiots.IdiotsGame;
import com.torromex.idiots.common.Common;
import com.torromex.idiots.common.Timer;
import com.torromex.idiots.controller.GameManager;
import com.torromex.idiots.model.GameConfig;
import com.torromex.idiots.model.Purchase;
import com.torromex.idiots.view.ButtonInputListener;
import com.torromex.idiots.view.events.Blackout;
import com.torromex.idiots.view.events.Notification;
import com.torromex.idiots.view.screens.MainScreen;
import com.torromex.idiots.view.widgets.FontsGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LuckyActor extends Group {
	private static final String TAG = LuckyActor.class.getSimpleName();

	private Image brainBackground;
	private final FontsGroup fontsGroup = new FontsGroup();
	final I18NBundle bundle;
	/**
	 * Shows a duration as HH:mm:ss. The constructor sets the zone to GMT, so a millisecond count
	 * from the epoch reads as elapsed time with no local offset added.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	/**
	 * Limits how often the countdown label rebuilds its text; it is built with 1f and read through
	 * act in the timer label.
	 */
	private final Timer luckyTimer = new Timer(1f);

	/**
	 * Holds the first configured purchase whose isLucky is true. The constructor throws if there
	 * is none, so the block builders and the buy callback can use it without a null check.
	 */
	Purchase luckyPurchase;

	public LuckyActor(final AssetManager manager) {
		bundle = manager.get("i18n/bundle", I18NBundle.class);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));

		for (Purchase purchase : GameConfig.getInstance().getPurchases()) {
			if (purchase.isLucky()) {
				luckyPurchase = purchase;
				break;
			}
		}

		if (luckyPurchase == null) throw new RuntimeException("We haven't lucky purchase in config!");

		// finishLoading blocks until every queued asset is loaded, which lets the texture be
		// fetched with get just below.
		manager.load(Common.getCurrentImageFolder() + "lucky-bg.png", Texture.class);
		manager.finishLoading();

		final TextureAtlas mainAtlas = manager.get(Common.getCurrentPack(), TextureAtlas.class);
		final Texture tex = manager.get(Common.getCurrentImageFolder() + "lucky-bg.png", Texture.class);
		// Only a top band of 135 scaled units is fixed; the left, right and bottom borders are
		// zero, so the rest of the image stretches. k is world width over texture width, so a
		// 720-wide world with a 360-wide texture gives k = 2.
		NinePatch bg = new NinePatch(tex, 0, 0, Common.realScaleToInt(135f), 0);
		float k = 1f * IdiotsGame.getWorldWidth()/bg.getTexture().getWidth();
		bg.scale(k, k);
		Image bIm = new Image(new NinePatchDrawable(bg));
		// The height leaves 64 + 20 world units free. The group copies this size, and buy and
		// strike are centered against getWidth().
		bIm.setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight()-64-20);
		addActor(bIm);
		setSize(bIm.getWidth(), bIm.getHeight());

		TextureRegion texReg = mainAtlas.findRegion("button-gray-38h-bg");
		NinePatch np = new NinePatch(texReg, Common.realScaleToInt(16f), Common.realScaleToInt(16f), Common.realScaleToInt(6f), Common.realScaleToInt(18f));
		Label.LabelStyle style = new Label.LabelStyle(Common.getLargeFont(), null);
		style.background = new NinePatchDrawable(np);

		Label close = new Label("×", style);
		close.setAlignment(Align.center);
		close.setSize(Common.scale(80f), Common.scale(60f));
		close.setY(-10f);
		// Closing only sends Blackout.NONE to MainScreen and leaves the actor itself untouched.
		close.addListener(new ButtonInputListener(close) {
			@Override
			public void action() {
				MainScreen.getBlackouts().onNext(Blackout.NONE);
			}
		});
		fontsGroup.addActor(close);

		texReg = mainAtlas.findRegion("button-yellow-38h-bg");
		np = new NinePatch(texReg, Common.realScaleToInt(16f), Common.realScaleToInt(16f), Common.realScaleToInt(6f), Common.realScaleToInt(18f));
		style = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
		style.background = new NinePatchDrawable(np);

		Label buy = new Label(luckyPurchase.getPrice(), style);
		buy.setSize(Common.scale(130f), Common.scale(60f));
		buy.setPosition((getWidth() - Common.unscale(buy.getWidth()))/2, close.getY());
		buy.setAlignment(Align.center);
		fontsGroup.addActor(buy);
		buy.addListener(new ButtonInputListener(buy) {
			@Override
			public void action() {
				// A full blackout is shown while the purchase runs, and both callbacks end with
				// Blackout.NONE, so it is cleared whether the purchase succeeds or fails. Only
				// success calls disableLucky.
				MainScreen.getBlackouts().onNext(Blackout.FULL);
				GameManager.getInstance().buyPurchase(luckyPurchase,
						() -> {
							GameManager.getInstance().disableLucky();
							MainScreen.getNotifications().onNext(new Notification(Notification.Type.SUCCESS, bundle.get("drugsBought")));
							MainScreen.getBlackouts().onNext(Blackout.NONE);
						},
						() -> {
							MainScreen.getNotifications().onNext(new Notification(Notification.Type.FAIL, bundle.get("boughtFail")));
							MainScreen.getBlackouts().onNext(Blackout.NONE);
						});
			}
		});

		Label oldPrice = new Label("1 120 ₽", new Label.LabelStyle(Common.getCustomSizeFont(22), Color.WHITE));
		// Placed 12 units above the top edge of buy, converted with Common.unscale like the other
		// positions.
		oldPrice.setPosition((getWidth() - Common.unscale(oldPrice.getWidth()))/2, buy.getY() + Common.unscale(buy.getHeight() + 12));
		fontsGroup.addActor(oldPrice);

		// makeBrainsBlock must run before timerLab is placed, because it assigns brainBackground,
		// which timerLab.setY reads.
		makeBrainsBlock(manager);
		makeDrugsBlock(manager);

		Label.LabelStyle smallStyle = new Label.LabelStyle(Common.getSmallFont(), Common.getBaseColor());
		TextureRegion tReg = mainAtlas.findRegion("mark-yellow-bg");
		NinePatch npt = new NinePatch(tReg, Common.realScaleToInt(10f), Common.realScaleToInt(10f), Common.realScaleToInt(1f), Common.realScaleToInt(3f));
		k = Common.scale(54) / tReg.getRegionWidth();
		npt.scale(k, k);
		smallStyle.background = new NinePatchDrawable(npt);
		Label timerLab = new Label(null, smallStyle) {
			@Override
			public void act(float delta) {
				super.act(delta);
				// Text, size and centering are rebuilt only when luckyTimer.act returns a positive
				// value, not on every frame. For example, a lucky time of 3725.4 seconds becomes
				// 3725400 ms and shows as 01:02:05.
				if(luckyTimer.act(delta) > 0){
					float t = GameManager.getInstance().getGameModel().getLuckyTime();
					setText(format.format(new Date((long)(t * 1000))));
					pack();
					// pack() first resizes the label to its new text, so the width used here to
					// center it matches what is drawn.
					setX(Common.scale((IdiotsGame.getWorldWidth() - Common.unscale(getWidth())) / 2));
				}
			}
		};
		luckyTimer.makeNow();
		timerLab.setY(brainBackground.getY() + Common.unscale(brainBackground.getHeight()) + 20);
		// Gives a provisional X at the middle of the world until the first refresh recenters the
		// label by its real width.
		timerLab.setX(IdiotsGame.getWorldWidth() / 2);
		fontsGroup.addActor(timerLab);

		Label header = new Label(bundle.get("luckyPurchase"), new Label.LabelStyle(Common.getNormalFont(), Color.WHITE));
		header.setAlignment(Align.center);
		// With zero width and center alignment, the header's text is centered on X = world width /
		// 2.
		header.setWidth(0);
		header.setPosition(IdiotsGame.getWorldWidth() / 2, timerLab.getY() + 26);
		fontsGroup.addActor(header);

		fontsGroup.setSize(getWidth(), getHeight());
		// fontsGroup is added after the background image, so all the labels and strips draw above
		// it.
		addActor(fontsGroup);

		// Added last so it draws over the old price. It is 128 by 8 units and centered vertically
		// on oldPrice.
		Image strike = new Image(mainAtlas.findRegion("old-price-strike"));
		strike.setSize(128, 8);
		strike.setPosition((getWidth()-strike.getWidth())/2, oldPrice.getY() + (Common.unscale(oldPrice.getHeight()) - strike.getHeight())/2);
		addActor(strike);
	}

	/**
	 * Builds the pink strip 152 units up, with a brains icon inset 8 units from its right edge and
	 * a right-aligned "+brains" label just left of the icon. It uses luckyPurchase and bundle, so
	 * it must run after both are set.
	 */
	public void makeBrainsBlock(AssetManager manager){
		brainBackground = makeColorButton(Common.createColor(0xff, 76, 139));
		brainBackground.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(brainBackground.getWidth()))/2, 152);
		fontsGroup.addActor(brainBackground);

		TextureAtlas mainAtlas = manager.get(Common.getCurrentPack(), TextureAtlas.class);
		Image br = new Image(mainAtlas.findRegion("cur-brains"));
		br.setSize(Common.scale(24f), Common.scale(24f));
		br.setPosition(brainBackground.getX() + Common.unscale(brainBackground.getWidth()) - Common.unscale(br.getWidth()) - 8, brainBackground.getY() + 18);
		fontsGroup.addActor(br);

		Label addBrain = new Label("+" + luckyPurchase.getBrains(), new Label.LabelStyle(Common.getNormalFont(), Color.WHITE));
		addBrain.setAlignment(Align.right);
		// Setting the size to zero with right alignment makes the text end at the label's X, 2
		// units left of the icon.
		addBrain.setSize(0, 0);
		addBrain.setPosition(br.getX() - 2, br.getY() + 11.5f);
		fontsGroup.addActor(addBrain);

		Label brainExplain = new Label(bundle.get("forBoosts"), new Label.LabelStyle(Common.getSmallFont(), Color.WHITE));
		brainExplain.setAlignment(Align.right);
		brainExplain.setPosition(brainBackground.getX() + Common.unscale(brainBackground.getWidth()) - 8, brainBackground.getY() + 5);
		brainExplain.setWidth(0);
		fontsGroup.addActor(brainExplain);
	}

	/**
	 * Builds the green strip the same way as the brains block, 100 units up, showing the drugs
	 * icon and amount.
	 */
	public void makeDrugsBlock(AssetManager manager){
		Image redImage = makeColorButton(Common.createColor(0x5c, 0xd5, 0x3f));
		redImage.setPosition((IdiotsGame.getWorldWidth() - Common.unscale(redImage.getWidth()))/2, 100);
		fontsGroup.addActor(redImage);

		TextureAtlas mainAtlas = manager.get(Common.getCurrentPack(), TextureAtlas.class);
		Image br = new Image(mainAtlas.findRegion("cur-drugs"));
		br.setSize(Common.scale(24f), Common.scale(24f));
		br.setPosition(redImage.getX() + Common.unscale(redImage.getWidth()) - Common.unscale(br.getWidth()) - 8, redImage.getY() + 18);
		fontsGroup.addActor(br);

		Label addDrugs = new Label("+" + luckyPurchase.getDrugs(), new Label.LabelStyle(Common.getNormalFont(), Color.WHITE));
		addDrugs.setAlignment(Align.right);
		addDrugs.setSize(0, 0);
		addDrugs.setPosition(br.getX() - 2, br.getY() + 11.5f);
		fontsGroup.addActor(addDrugs);

		Label brainExplain = new Label(bundle.get("brainForAll"), new Label.LabelStyle(Common.getSmallFont(), Color.WHITE));
		brainExplain.setAlignment(Align.right);
		brainExplain.setPosition(redImage.getX() + Common.unscale(redImage.getWidth()) - 8, redImage.getY() + 5);
		brainExplain.setWidth(0);
		fontsGroup.addActor(brainExplain);
	}

	/**
	 * Returns a solid-color image half the world width wide and 50 units tall, both passed through
	 * Common.scale.
	 */
	protected Image makeColorButton(Color color){
		Image im = new Image(Common.getTexture(color));
		im.setSize(Common.scale(IdiotsGame.getWorldWidth()/2), Common.scale(50f));

		return im;
	}
}
