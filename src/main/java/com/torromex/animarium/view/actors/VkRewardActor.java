/*
 * Builds a 215-unit-tall reward panel: a coloured band over the top 112 units above a white band,
 * a creature on the band, a title, the reward row and a done button. The row shows the amount,
 * formatted by Common.coolFormatString with a leading "+", beside the large currency icon. Tapping
 * done clears the VK_REWARD_ALERT blackout's value and emits Blackout.NONE on the shared blackout
 * stream.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.animarium.view.widgets.FontsGroup;
import com.torromex.animarium.view.widgets.LockableTable;

import java.math.BigInteger;

public class VkRewardActor extends Group {
	
	private Table doneButton;
	
	private Image whitePall, bluePall;
	
	private IdiotActor idiotActor;
	
	private Label drugsReward;
	private Image drugsImage;
	
	private LockableTable rewardView;
	
	private Label vkTitleLbl;
	
	public VkRewardActor(AssetManager assets, BigInteger drugs) {
		
		setSize(IdiotsGame.getWorldWidth(), 215);

		I18NBundle bundle = assets.get("i18n/bundle", I18NBundle.class);
		
		TextureAtlas atlas = assets.get(Common.getCurrentPack(), TextureAtlas.class);
		
		FontsGroup fontsGroup = new FontsGroup();
		fontsGroup.setSize(getWidth(), getHeight());
		
		whitePall = new Image(Common.getTexture(Color.WHITE));
		bluePall = new Image(Common.getTexture(new Color(559840511)));
		
		idiotActor = new IdiotActor(8);
		idiotActor.setShift(idiotActor.getWidth()/2, 0);
		idiotActor.setPosition((getWidth() - idiotActor.getWidth())/2, 240);
		
		Table doneButton = new Table();
		doneButton.setSize(Common.scale(110), Common.scale(66));
		
		TextureRegion bgTexture = atlas.findRegion("button-yellow-38h-bg");
		// Yellow button patch: 16 real-scaled pixels stay fixed on the left and right, 6 at the
		// top and 18 at the bottom.
		NinePatch patch = new NinePatch(bgTexture,
				Common.realScaleToInt(16), Common.realScaleToInt(16),
				Common.realScaleToInt(6), Common.realScaleToInt(18));
		
		Label.LabelStyle style = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
		
		Label doneLabel = new Label(bundle.get("done"), style);
		doneButton.setTouchable(Touchable.enabled);
		doneLabel.setAlignment(Align.right);
		doneButton.add(doneLabel)
				.expand()
				.center()
				.padRight(Common.scale(9))
				.padLeft(Common.scale(9));
		doneButton.setBackground(new NinePatchDrawable(patch));
		// Centres the button using its unscaled width and drops its bottom 10 units below this
		// group's bottom edge.
		doneButton.setPosition((getWidth() - Common.unscale(doneButton.getWidth()))/2, -10);
		
		Label.LabelStyle drugsRewardStyle = new Label.LabelStyle(Common.getCustomSizeFont(45), Color.WHITE);
		
		drugsReward = new Label("+" + Common.coolFormatString(drugs), drugsRewardStyle);
		
		drugsReward.setAlignment(Align.right);
		
		drugsImage = new Image(atlas.findRegion("cur-drugs-big"));
		
		rewardView = new LockableTable();
		// The amount takes the expanding cell and hugs its right side, so it sits against the icon
		// with 12 scaled units between them.
		rewardView.add(drugsReward).expand().right().padRight(Common.scale(12));
		float rewardSize = Common.scale(72);
		rewardView.add(drugsImage).width(rewardSize).height(rewardSize).padRight(Common.scale(10));
		rewardView.setSize(200, rewardSize);
		
		Label.LabelStyle vkTitleStyle = new Label.LabelStyle(Common.getNormalFont(), Common.getBaseColor());
		
		vkTitleLbl = new Label(bundle.get("vk_bonus_title"), vkTitleStyle);
		
		// Splits the height: 112 for the coloured band, 215 - 112 = 103 for the white one.
		bluePall.setSize(getWidth(), 112);
		whitePall.setSize(getWidth(), getHeight() - bluePall.getHeight());
		
		drugsImage.setSize(72, 72);
		
		// Puts the band at the top (y = 103) and the white band under it at y = 0.
		bluePall.setPosition(0, getHeight() - bluePall.getHeight());
		whitePall.setPosition(bluePall.getX(), bluePall.getY() - whitePall.getHeight());
		
		float bluePallTop = bluePall.getY() + bluePall.getHeight();
		
		drugsImage.setPosition(bluePall.getWidth() - drugsImage.getWidth() - 10,
				bluePallTop - 20 - drugsImage.getHeight());
		
		// Final placement: the creature's right edge sits 250 units from this group's right side
		// and its top 17 units below the band's top (215).
		idiotActor.setPosition(getWidth() - 250 - idiotActor.getWidth(),
				bluePallTop - 17 - idiotActor.getHeight());
		
		float whitePallTop = whitePall.getY() + whitePall.getHeight();
		
		vkTitleLbl.setAlignment(Align.center);
		// Centred horizontally, with its top 20 units under the white band's top at 103.
		vkTitleLbl.setPosition((getWidth() - Common.unscale(vkTitleLbl.getWidth()))/2,
				whitePallTop - Common.unscale(vkTitleLbl.getHeight()) - 20);
		
		// Right-aligns the reward row by its unscaled width and lifts it to 20 + 103 = 123.
		rewardView.setPosition(getWidth() - Common.unscale(rewardView.getWidth()), 20 + whitePallTop);
		
		// The images go in before fontsGroup, so the title, row and button draw on top of them.
		addActor(whitePall);
		addActor(bluePall);
		addActor(idiotActor);

		fontsGroup.addActor(doneButton);
		fontsGroup.addActor(vkTitleLbl);
		fontsGroup.addActor(rewardView);
		addActor(fontsGroup);
	
		// Attached after the button has been placed and added to fontsGroup.
		doneButton.addListener(new ButtonInputListener(doneButton) {
			@Override
			public void action() {
				Blackout.VK_REWARD_ALERT.setValue(null);
				MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
			}
		});
	}
	
}
