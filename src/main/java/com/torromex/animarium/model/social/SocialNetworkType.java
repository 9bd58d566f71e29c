/*
 * Social networks the game knows, each paired with a serverName string; None carries null.
 */
package com.torromex.animarium.model.social;

public enum SocialNetworkType {
    None(null),
    Vk("vk");

    public final String serverName;

    SocialNetworkType(String serverName){
        this.serverName = serverName;
    }
}
