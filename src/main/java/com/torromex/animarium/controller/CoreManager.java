/*
 * Holds the app-wide platform connector, back-press manager and shop manager in a lazily created
 * singleton that callers fill through setters before use. It also links the platform's social
 * wrapper to game state. It initialises the wrapper with rewards from GameConfig and texts from
 * the i18n bundle. After the social module closes, it syncs the game's network type and social
 * boost.
 */
package com.torromex.animarium.controller;

import com.badlogic.I18NBundle;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.shop.ShopManager;
import com.torromex.animarium.model.social.SocialNetworkType;
import com.torromex.animarium.model.social.VKModuleBaseData;
import com.torromex.animarium.model.social.VKSocialWrapper;
import com.torromex.animarium.model.social.VkCommonData;

public class CoreManager {

    private IBackpressManager backpressManager;
    private PlatformConnector platformConnector;
    private ShopManager shopManager;

    private static CoreManager instance;

    public static CoreManager instance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    public PlatformConnector getPlatformConnector() {
        return platformConnector;
    }

    public void setPlatformConnector(PlatformConnector platformConnector) {
        this.platformConnector = platformConnector;
    }

    public IBackpressManager getBackpressManager() {
        return backpressManager;
    }

    public void setBackpressManager(IBackpressManager backpressManager) {
        this.backpressManager = backpressManager;
    }

    public ShopManager getShopManager() {
        return shopManager;
    }

    public void setShopManager(ShopManager shopManager) {
        this.shopManager = shopManager;
    }

    public void initializeVkSocialWrapper(I18NBundle bundle) {
        String language = bundle.getLocale().getLanguage();

        // Nothing happens when the platform supplies no social wrapper. The platform connector
        // must already be set, or this call throws.
        VKSocialWrapper vkSocialWrapper = getPlatformConnector().getVkSocialWrapper();
        if (vkSocialWrapper != null) {
            // подключать vk только для русского языка
            if (language.equals("ru")) {
                // Rewards come from GameConfig, and the share text is VK_INVITE_MESSAGE formatted
                // with the app link. On success, the friend list feeds the social boost.
                String appLink = bundle.get("VK_APP_LINKS");
                String inviteMessage = bundle.format("VK_INVITE_MESSAGE", appLink);
                VKModuleBaseData.Builder builder = new VKModuleBaseData.Builder();
                GameConfig config = GameConfig.getInstance();

                builder.setMoneyForConnect(config.getVkConnectReward())
                        .setMoneyForJoinGameGroup(config.getVkJoinGroupReward())
                        .setMoneyForInviteFriend(config.getVkJoinFriendReward())
                        .setMoneyForShareOnWall(config.getVkShareWallReward())
                        .setGameGroupId(88730439L)
                        .setOtherGroups(VkCommonData.getOtherGroupIds())
                        .setMessageShareOnWall(inviteMessage)
                        .setShareLinkPhoto(bundle.get("SHARE_VK_BORDELLO_INVITE_IMAGE"));
                vkSocialWrapper.initialise(builder.generate());

                vkSocialWrapper.getVkFriends(friends -> GameManager.getInstance().updateSocialBoost(friends), null);
            } else {
                // For other languages, the social boost is updated with null and the wrapper is
                // not initialised.
                GameManager.getInstance().updateSocialBoost(null);
            }
        }
    }

    public void openVkSocial(Runnable callback) {
        VKSocialWrapper socialWrapper = instance().getPlatformConnector().getVkSocialWrapper();
        // Captured before the module opens: whether the game currently records this network as
        // connected.
        boolean neededToBeConnected = GameManager.getInstance().getGameModel().getNetworkType() == SocialNetworkType.Vk;

        socialWrapper.openSocialModule(() -> {
            // Compares the login state after the module closes with the stored state. A login
            // records the network and loads friends, and a logout records None after requesting
            // logout.
            if (socialWrapper.isVkLoggedIn() != neededToBeConnected) {
                //connect or disconnect
                if (socialWrapper.isVkLoggedIn()) {
                    GameManager.getInstance().updateNetworkType(SocialNetworkType.Vk);
                    socialWrapper.getVkFriends(friendIds -> GameManager.getInstance().updateSocialBoost(friendIds),
                            null);
                } else {
                    instance().getPlatformConnector().getVkSocialWrapper().vkLogout(callback);
                    GameManager.getInstance().updateNetworkType(SocialNetworkType.None);
                }
            } else {
                //nothing to do
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }
}
