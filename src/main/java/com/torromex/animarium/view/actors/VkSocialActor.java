/*
 * Shows a social-network badge in one of two states: a 44-unit connected icon above an
 * energy-bonus percentage label, or a 52-unit disconnected icon overlapping a red ribbon that
 * carries a connect label. Both states' actors are built once and stacked. setVkState toggles
 * their visibility and resizes this group to the visible state's bounds. updateVkEnergyPercent
 * turns the game model's multiplier into a whole percent for the localized text, then reposition
 * lays both states out from the origin.
 */
package com.torromex.animarium.view.actors;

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
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.math.BigDecimal;
import java.math.BigInteger;

public class VkSocialActor extends Group {
	
	/**
	 * Also subtracted from the disconnected state's height in setVkState, matching the overlap.
	 */
	private final static float DEACTIVATE_OFFCET = -6;
	
	/**
	 * Gap between the top of the energy label and the connected icon.
	 */
	private static final float ENERGY_PAD = 5f;
	
	/**
	 * Containers that setVkState shows and hides as a whole.
	 */
	private Group activate, deActivate;

	// image shown when the social network is connected
	private Image activateBg;
	
	// image shown when the social network is not connected
	private Image deActivateBg;
	
	private Image connectRibbon;
	
	private Label connectLabel;
	private Label energyPercentLabel;
	
	public VkSocialActor(AssetManager assets) {
		
		// Both states stay visible until a caller invokes setVkState.
		createVkView(assets);
	}
	
	private void createVkView(AssetManager assets){
		
		I18NBundle bundle = assets.get("i18n/bundle", I18NBundle.class);
		
		activate = new Group();
		deActivate = new Group();
		
		FontsGroup fontsGroup = new FontsGroup();
		
		Texture activateTx = assets.get( Common.getCurrentImageFolder() + "vk-active.png", Texture.class);
		// AssetManager hands out the shared loaded instance, so the linear filter applies wherever
		// else this texture is drawn.
		activateTx.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		Texture deactivateTx = assets.get( Common.getCurrentImageFolder() + "vk-deactiv.png", Texture.class);
		deactivateTx.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		activateBg = new Image(activateTx);
		deActivateBg = new Image(deactivateTx);

		TextureRegion ribbonTexture =
				assets.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("mark-red-bg");
		int pad = Common.realScaleToInt(8);
		float ribbonHeight = 16f;
		// Scales the patch so the ribbon's fixed ends fit a 16-unit height; a 32-pixel-tall
		// region, for example, gives scale 0.5.
		float scale = ribbonHeight / ribbonTexture.getRegionHeight();
		// Only the left and right 8 real-scaled pixels stay fixed; the rest stretches with the
		// ribbon's width.
		NinePatch ninePatch = new NinePatch(ribbonTexture, pad, pad, 0, 0);
		ninePatch.scale(scale, scale);
		NinePatchDrawable drawable = new NinePatchDrawable(ninePatch);
		connectRibbon = new Image(drawable);
		
		Label.LabelStyle connectStyle = 
				new Label.LabelStyle(Common.getSmallFont(), Color.WHITE);
		
		Label.LabelStyle energyBonusStyle = 
				new Label.LabelStyle(Common.getSmallFont(), new Color(1501406207));
		
		connectLabel = new Label(bundle.get("vk_connect"), connectStyle);
		// Starts empty; updateVkEnergyPercent sets the text a few lines below.
		energyPercentLabel = new Label(null, energyBonusStyle);
		
		activateBg.setSize(44, 44);
		deActivateBg.setSize(52, 52);
		connectRibbon.setSize(84, 16);
		
		// Must follow the sizing above, because reposition reads these widths and heights.
		updateVkEnergyPercent(bundle);
		
		activate.addActor(activateBg);
		deActivate.addActor(deActivateBg);
		deActivate.addActor(connectRibbon);
		
		fontsGroup.addActor(connectLabel);
		fontsGroup.addActor(energyPercentLabel);
		
		addActor(activate);
		addActor(deActivate);
		// fontsGroup is added last so both labels draw over the icons and the ribbon.
		addActor(fontsGroup);
	}
	
	/** Switches {@code VkSocialActor} view state.
	 * @param activate If {@code true} shows activate bg and energy bonus label, 
	 * otherwise shows deactivate bg and connect ribbon label*/
	public void setVkState(boolean activate){
		
		this.activate.setVisible(activate);
		energyPercentLabel.setVisible(activate);
		
		deActivate.setVisible(!activate);
		connectLabel.setVisible(!activate);
		
		if( activate ){
			// Width is the wider of the label and the 44-unit icon; height stacks icon, 5-unit pad
			// and label.
			setSize(Math.max(Common.unscale(energyPercentLabel.getWidth()), activateBg.getWidth()),
					activateBg.getHeight() + ENERGY_PAD + Common.unscale(energyPercentLabel.getHeight()) );
		}else{
			// Disconnected bounds: the ribbon's 84 units wide and 52 + 16 - 6 = 62 tall.
			setSize(connectRibbon.getWidth(),
					deActivateBg.getHeight() + connectRibbon.getHeight() + DEACTIVATE_OFFCET);
		}
	}
	
	public void updateVkEnergyPercent(I18NBundle bundle){

		BigDecimal mul = GameManager.getInstance().getGameModel().getVkMultiplier();
		// toBigInteger drops the fraction, so the percentage is truncated rather than rounded.
		BigInteger intPercent = mul.multiply(Common.HUNDRED).toBigInteger();

		String percentLable = Common.coolFormatString(intPercent);
		// Fills the percentage into the localized "vk_energy" pattern.
		String label = bundle.format("vk_energy", percentLable);
		energyPercentLabel.setText(label);
		
		// The label's width follows its text, so the layout is redone after every update.
		reposition();
	}
	
	private void reposition(){

		connectRibbon.setPosition(0, 0);
		// The 52-wide icon is centred over the 84-wide ribbon at x = 16, with its lower
		// -DEACTIVATE_OFFCET units overlapping the ribbon.
		deActivateBg.setPosition(connectRibbon.getX() + connectRibbon.getWidth()*0.5f - deActivateBg.getWidth()*0.5f,
				connectRibbon.getY() + connectRibbon.getHeight() + DEACTIVATE_OFFCET);

		// Centres the connect label on the ribbon; its width is in scaled units, so it is unscaled
		// first.
		connectLabel.setX(connectRibbon.getX() + connectRibbon.getWidth()*0.5f - Common.unscale(connectLabel.getWidth())*0.5f);
		float y = connectRibbon.getY() + connectRibbon.getHeight()*0.5f
				- Common.unscale(connectLabel.getHeight())*0.5f + 1;
		connectLabel.setY(y);

		// Sizes the label to its new text before the width and height below are read.
		energyPercentLabel.pack();

		energyPercentLabel.setPosition(0, 0);
		// Centres the connected icon over the label and starts it ENERGY_PAD above the label's
		// top.
		activateBg.setPosition(energyPercentLabel.getX() + Common.unscale(energyPercentLabel.getWidth())*0.5f
						- activateBg.getWidth()*0.5f,
				energyPercentLabel.getY() + Common.unscale(energyPercentLabel.getHeight() ) + ENERGY_PAD);
	}
}
