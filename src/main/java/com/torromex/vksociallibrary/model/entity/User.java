/*
 * A VK user read from API JSON, adding first and last names to the id and the three photo URLs
 * handed to VkObject.
 */
package com.torromex.vksociallibrary.model.entity;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A VK user built by Jackson through the annotated constructor from API JSON fields such as
 * "first_name" and "photo_100".
 */
public class User extends VkObject {

    private String firstName;
    private String lastName;

    /**
     * Jackson builds users only through this constructor. A missing name or photo field arrives as
     * null, and a missing id arrives as 0.
     */
    @JsonCreator
    public User(@JsonProperty("id") long id, @JsonProperty("first_name") String firstName,
                @JsonProperty("last_name") String lastName, @JsonProperty("photo_50") String urlPhoto50,
                @JsonProperty("photo_100") String urlPhoto100, @JsonProperty("photo_200") String urlPhoto200) {
        super(id, urlPhoto50, urlPhoto100, urlPhoto200);
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Copy constructor. The names are shared references, which is harmless because String is
     * immutable.
     */
    public User(@NonNull User user) {
        super(user);
        this.firstName = user.firstName;
        this.lastName = user.lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
