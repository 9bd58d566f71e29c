/*
 * Holds a VK community built by Jackson from API JSON, adding name, screen name, member count and
 * membership to the shared id and photo URLs.
 */
package com.torromex.vksociallibrary.model.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Group extends VkObject {

    private String name;
    private String screenName;
    private long countUsers;
    private boolean isMember;

    /**
     * Maps API fields such as "screen_name" and "members_count" onto constructor parameters; any
     * absent primitive keeps Jackson's default of zero.
     */
    @JsonCreator
    public Group(@JsonProperty("id") long id, @JsonProperty("name") String name,
                 @JsonProperty("screen_name") String screenName, @JsonProperty("members_count") long countUsers,
                 @JsonProperty("photo_50") String urlPhoto50, @JsonProperty("photo_100") String urlPhoto100,
                 @JsonProperty("photo_200") String urlPhoto200, @JsonProperty("is_member") byte isMember) {

        super(id, urlPhoto50, urlPhoto100, urlPhoto200);
        this.name = name;
        this.screenName = screenName;
        this.countUsers = countUsers;
        // The API sends membership as a number; 0 becomes false and any other value true.
        this.isMember = isMember == 0 ? false : true;

    }


    public String getName() {
        return name;
    }

    public String getScreenName() {
        return screenName;
    }

    public long getCountUsers() {
        return countUsers;
    }

    public boolean isMember() {
        return isMember;
    }
}
