/*
 * Wraps the referral endpoints for one player id behind a single process-wide instance. init must
 * run before getInstanse returns anything but null, and setServerUrl must run before the first
 * request. Each public method logs through the optional logout callback, fires its request, and
 * lets a Reply subclass turn the shared response into the value its caller wants. A reply with a
 * non-zero error_code reaches the caller's onFail just as a transport failure does.
 */
package com.torromex.sqba.referrals;

import com.torromex.sqba.helpers.Callback;
import com.torromex.sqba.helpers.CallbackLogout;
import com.torromex.sqba.network.NetworkManager;
import com.torromex.sqba.network.referral_api.ReferralsApi;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Referrals of one player: whether this install came through someone's ref link, the player's own
 * ref link, and the rewards for installs through it.
 */
public class ReferralsManager {

    /**
     * Replaced on every init, which also drops any logout callback set on the old instance.
     */
    private static ReferralsManager instance;

    private final int playerId;
    private CallbackLogout callbackLogout;

    public static void init(int playerId) {
        instance = new ReferralsManager(playerId);
    }

    public static ReferralsManager getInstanse() {
        return instance;
    }

    private ReferralsManager(int playerId) {
        this.playerId = playerId;
    }

    public void setCallbackLogout(CallbackLogout callbackLogout) {
        this.callbackLogout = callbackLogout;
    }

    /**
     * Must be called before the first request, which builds the client.
     */
    public void setServerUrl(String url) {
        NetworkManager.setReferralServerUrl(url);
    }

    /**
     * Yields the reply's installed flag, which is false if the reply left it out.
     */
    public void checkInstallationByRefLink(final Callback<Boolean> callback) {
        print("check installation by ref link");
        NetworkManager.getReferralsApi().checkInstallation(playerId, new Reply<Boolean>(callback) {
            @Override
            Boolean value(ReferralsApi.Response response) {
                return response.installed;
            }
        });
    }

    public void getReferralLink(final Callback<String> callback) {
        print("get ref link");
        NetworkManager.getReferralsApi().getLink(playerId, new Reply<String>(callback) {
            @Override
            String value(ReferralsApi.Response response) {
                return response.link;
            }
        });
    }

    /**
     * lastRewardId is sent as last_reward_id. The result pairs the server's returned
     * last_reward_id with reward_count.
     */
    public void takeReward(final Callback<TakeRewardResult> callback, int lastRewardId) {
        print("take reward after " + lastRewardId);
        NetworkManager.getReferralsApi().takeReward(playerId, lastRewardId, new Reply<TakeRewardResult>(callback) {
            @Override
            TakeRewardResult value(ReferralsApi.Response response) {
                return new TakeRewardResult(response.lastRewardId, response.rewardCount);
            }
        });
    }

    /**
     * Logging is silent until setCallbackLogout has been given a non-null callback.
     */
    private void print(String message) {
        if (callbackLogout != null) {
            callbackLogout.print("Referrals - " + message);
        }
    }

    /**
     * Hands a reply with error_code 0 on as a value, anything else as a failure.
     */
    private abstract class Reply<T> implements retrofit.Callback<ReferralsApi.Response> {
        private final Callback<T> callback;

        Reply(Callback<T> callback) {
            this.callback = callback;
        }

        /**
         * Called only for replies with error_code 0, so implementations read the response without
         * a null check.
         */
        abstract T value(ReferralsApi.Response response);

        @Override
        public void success(ReferralsApi.Response response, Response raw) {
            // A null body is treated as an error, so value() never receives null.
            if (response != null && response.errorCode == 0) {
                callback.onSuccess(value(response));
            } else {
                print("response with error");
                callback.onFail(new Exception("Referrals - response with error"));
            }
        }

        @Override
        public void failure(RetrofitError error) {
            print("request failed: " + error.getMessage());
            // The RetrofitError is passed on unwrapped, unlike error-code replies, which get a
            // plain Exception.
            callback.onFail(error);
        }
    }
}
