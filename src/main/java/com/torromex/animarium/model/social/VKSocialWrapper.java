/*
 * Abstract VK integration. Subclasses supply login, profile, friends, wall posting and logout. The
 * shared reward step credits the player and shows an alert.
 */
package com.torromex.animarium.model.social;

import com.torromex.animarium.common.Callback;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;

import java.math.BigInteger;

public abstract class VKSocialWrapper{
	
	public abstract void initialise(VKModuleBaseData data);
	
	public abstract String getVkPlayerNickname();
	public abstract String getVkPlayerIdentifier();

	public abstract void openSocialModule(Runnable onClose);
	public abstract boolean isVkLoggedIn();
	public abstract boolean isVkWasLoggedInPreviously();
	
	public abstract void sendWallPost(final byte[] photo, final String message, final Runnable onComplete);
	public abstract void getVkFriends(final Callback<String[]> onComplete, final Runnable onFail);

	public abstract void vkLogout(Runnable onComplete);
	
	/**
	 * A null prise does nothing. The amount is added to the game model and stored on the alert,
	 * and only then is the alert pushed to the blackout stream, so subscribers see this amount.
	 */
	protected void onGetPriseForSocialActivity(BigInteger prise){
		if(prise != null) {

            GameManager.getInstance().getGameModel().addDrugs(prise);
			Blackout.VK_REWARD_ALERT.setValue(prise);
			MainScreenEvents.instance().getBlackouts().onNext(Blackout.VK_REWARD_ALERT);

		}
	}
}
