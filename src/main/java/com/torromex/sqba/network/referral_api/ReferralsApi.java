/*
 * Retrofit 1 declaration of the referral server's three GET endpoints. Each takes the player id as
 * a query parameter and answers asynchronously with the same Response shape.
 */
package com.torromex.sqba.network.referral_api;

import com.google.gson.annotations.SerializedName;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The referrals server's methods; replies are read by Retrofit's default (Gson) converter.
 */
public interface ReferralsApi {

    @GET("/referrals/check_install")
    void checkInstallation(@Query("player_id") int playerId, Callback<Response> callback);

    @GET("/referrals/link")
    void getLink(@Query("player_id") int playerId, Callback<Response> callback);

    @GET("/referrals/take_reward")
    void takeReward(@Query("player_id") int playerId, @Query("last_reward_id") int lastRewardId, Callback<Response> callback);

    /**
     * One shape serves all three endpoints, and each endpoint fills only its own fields. Gson
     * leaves absent fields at 0, false or null, so fields an endpoint doesn't send carry no
     * meaning.
     */
    class Response {
        @SerializedName("error_code")
        public int errorCode;

        @SerializedName("installed")
        public boolean installed;

        @SerializedName("link")
        public String link;

        @SerializedName("last_reward_id")
        public int lastRewardId;

        @SerializedName("reward_count")
        public int rewardCount;
    }
}
