/*
 * Connects the game's VK social abstraction to the Android VK SDK and to a VK social library
 * singleton. initialise hands the converted reward settings to the library's manager.
 * openSocialModule queues a callback and launches the library screen with a fixed request code.
 * The host activity must forward results to onActivityResult, which grants any coin reward, runs
 * and clears the queued callbacks, and signals a VK update. Photo posting uploads a bitmap to the
 * player's wall and then posts it with a message; when the player is not logged in, or the upload
 * is rejected for permission or authorisation, it reopens the social module once and retries.
 */
package com.torromex.animarium.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.badlogic.gdx.Gdx;
import com.torromex.animarium.common.Callback;
import com.torromex.animarium.controller.CoreManager;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.social.VKModuleBaseData;
import com.torromex.animarium.model.social.VKSocialWrapper;
import com.torromex.vksociallibrary.model.VkBaseAnswer;
import com.torromex.vksociallibrary.model.VkBaseInput;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKWallPostResult;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;

import java.math.BigInteger;
import java.util.LinkedList;

public class VkAndroidSocialWrapper extends VKSocialWrapper {
    // VK error code
    private static final int VK_ERROR_NO_PERMISSION = 15;
    private static final int VK_ERROR_INVALID_AUTHORISATION = 5;

    /**
     * Request code passed to showActivity; onActivityResult treats a result with this code as the
     * social module closing, even when the library returns no answer.
     */
    private static final int REQUEST_CODE = 40392;

    private static final String LOG_TAG = VkAndroidSocialWrapper.class.getSimpleName();

    private Activity gameActivity;

    /**
     * Callbacks waiting for the social module to close; openSocialModule adds to it and
     * onActivityResult drains and clears it.
     */
    private LinkedList<Runnable> openSocialCallbacks = new LinkedList<>();

    public VkAndroidSocialWrapper(Activity gameActivity) {
        this.gameActivity = gameActivity;
    }

    @Override
    public void initialise(VKModuleBaseData baseData) {
        VkSocialManager socialManager = VkSocialManager.getInstance();
        // Rewards are set up in the DRUGS currency with no background cropping, not with the
        // converter's one-argument default of GOLD.
        VkBaseInput input = VkModuleInputConverter.convert(baseData, VkBaseInput.TypeMoney.DRUGS, false);

        socialManager.setVkBaseInput(input);
    }

    @Override
    public void openSocialModule(Runnable callback) {
        if(callback != null) {
            // Null callbacks are never queued, so draining the queue needs no null check.
            openSocialCallbacks.add(callback);
        }

        // The screen's result comes back through the host activity into onActivityResult.
        VkSocialManager.getInstance().showActivity(gameActivity, REQUEST_CODE);
    }

    @Override
    public String getVkPlayerIdentifier() {
        User user = VkSocialManager.getInstance().getCurrentUser();

        // Null when the library has no current user; otherwise the numeric id as a decimal string.
        return (user == null) ? null : Long.toString(user.getId());
    }

    /**
     * @return Player's vk user id
     */
    private long getVkPlayerTokenId() {
        // Taken from the SDK's current access token, not from the library's current user, and
        // parsed as a decimal long; a non-numeric userId makes parseLong throw.
        return Long.parseLong(VKAccessToken.currentToken().userId);
    }

    @Override
    public String getVkPlayerNickname() {
        User user = VkSocialManager.getInstance().getCurrentUser();

        // First and last name joined by one space; a null part is printed as the text "null".
        return (user == null) ? null : String.format("%s %s", user.getFirstName(), user.getLastName());
    }

    @Override
    public boolean isVkLoggedIn() {
        return VKSdk.isLoggedIn();
    }

    @Override
    public boolean isVkWasLoggedInPreviously() {
        // Reports whether a login happened at some point in the past, which can be true while
        // isVkLoggedIn is now false.
        return VkSocialManager.getInstance()
                           .getVkStatisticManager()
                           .isLogInInPast();
    }

    @Override
    public void vkLogout(Runnable callback) {
        // The callback runs synchronously right after logout returns.
        VKSdk.logout();
        if(callback != null) {
            callback.run();
        }
    }

    @Override
    public void sendWallPost(byte[] imageArray, String message, Runnable callback) {
    }

    /**
     * canTryAgain allows one recovery: the social module is opened and, once it closes, this
     * method calls itself with canTryAgain false, so a second failure ends with a log and the
     * callback instead of looping.
     */
    private void makePhotoPost(final Bitmap photo, final String message, final Runnable callback, final boolean canTryAgain) {
        if(!isVkLoggedIn()) {
            if(canTryAgain) {
                CoreManager.instance().openVkSocial(new Runnable() {
                    @Override
                    public void run() {
                        if(isVkLoggedIn()) {
                            makePhotoPost(photo, message, callback, false);
                        } else {
                            Gdx.app.error(LOG_TAG, "Upload photo to VK is failed.");
                            if(callback != null) {
                                callback.run();
                            }
                        }
                    }
                });
            } else {
                Gdx.app.error(LOG_TAG, "User is not logged in.");
                if(callback != null) {
                    callback.run();
                }
            }

            return;
        }

        // Encodes the bitmap as PNG and uploads it under the token's user id, with 0 as the group
        // id.
        VKRequest request = VKApi.uploadWallPhotoRequest(new VKUploadImage(photo, VKImageParameters.pngImage()),  getVkPlayerTokenId(), 0);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // Only the first photo in the upload result is attached to the post.
                VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);
                // The owner id is narrowed from long to int by the cast before it goes into the
                // post parameters.
                makePost(new VKAttachments(photoModel), message, (int) getVkPlayerTokenId(), callback);
            }

            @Override
            public void onError(VKError error) {
                boolean needShowError = true;

                if(canTryAgain) {
                    // Only these two API errors count as recoverable; a null error, or one without
                    // apiError, falls through to a plain failure.
                    if(error != null && error.apiError != null && (error.apiError.errorCode == VK_ERROR_NO_PERMISSION || error.apiError.errorCode == VK_ERROR_INVALID_AUTHORISATION)) {
                        // Clears the rejected session before the social module is reopened for a
                        // new login.
                        VKSdk.logout();
                        needShowError = false;
                    }

                    if(!needShowError) {
                        CoreManager.instance().openVkSocial(new Runnable() {
                            @Override
                            public void run() {
                                if (isVkLoggedIn()) {
                                    makePhotoPost(photo, message, callback, false);
                                } else {
                                    Gdx.app.error(LOG_TAG, "Upload photo to VK is failed.");
                                    if (callback != null) {
                                        callback.run();
                                    }
                                }
                            }
                        });
                    }
                }

                // Reached for any error that is not recoverable, and for every error once
                // canTryAgain is false.
                if(needShowError) {
                    Gdx.app.error(LOG_TAG, "Upload photo to VK is failed.");
                    if (callback != null) {
                        callback.run();
                    }
                }
            }
        });
    }

    private void makePost(VKAttachments att, String msg, int ownerId, final Runnable callback) {
        VKParameters parameters = new VKParameters();
        // owner_id chooses whose wall gets the post, attachments carries the uploaded photo and
        // message carries the text.
        parameters.put("owner_id", String.valueOf(ownerId));
        parameters.put("attachments", att);
        parameters.put("message", msg);
        VKRequest post = VKApi.wall().post(parameters);
        // The response is parsed as VKWallPostResult, but the listener never reads the result.
        post.setModelClass(VKWallPostResult.class);
        post.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Gdx.app.log(LOG_TAG, "VK post successfully posted.");
                // The callback runs on success and on failure alike, so the caller only learns
                // that posting has finished.
                if(callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onError(VKError error) {
                Gdx.app.log(LOG_TAG, "VK post failed.");
                if(callback != null) {
                    callback.run();
                }
            }
        });
    }

    @Override
    public void getVkFriends(final Callback<String[]> onSuccess, final Runnable onError) {
        // With a null onSuccess no request is made, and onError is never called.
        if(onSuccess != null) {
            VkRequestHelper.getInstance().getFriendsInApp(new CallbackVkResponse<Long[]>() {
                @Override
                public void onComplete(Long[] longs) {
                    // Each id becomes a decimal string, for example {12, 345} becomes {"12",
                    // "345"}.
                    String[] ids = new String[longs.length];
                    for(int i = 0; i < ids.length; i++) {
                        ids[i] = Long.toString(longs[i]);
                    }

                    onSuccess.call(ids);
                }

                @Override
                public void onError(VKError vkError) {
                    if(onError != null) {
                        onError.run();
                    }
                }
            });
        }
    }

    /**
     * Every result goes to the library first; the rest only runs when the library returns an
     * answer or the request code is REQUEST_CODE.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VkBaseAnswer vkBaseAnswer = VkSocialManager.getInstance().onActivityResult(requestCode, resultCode, data);

        if(vkBaseAnswer != null || requestCode == REQUEST_CODE) {
            if(vkBaseAnswer != null) {
                long prise = (long) vkBaseAnswer.countCoins;
                // A zero reward is skipped, so only a nonzero prize reaches
                // onGetPriseForSocialActivity.
                if(prise != 0L) {
                    onGetPriseForSocialActivity(BigInteger.valueOf(prise));
                }
            }

            // The callbacks are copied out and the queue is cleared before any of them run, so a
            // callback that calls openSocialModule again queues for the next result instead of
            // changing the list mid-iteration.
            Runnable[] callbacksList = new Runnable[openSocialCallbacks.size()];
            int index = 0;
            for(Runnable callback : openSocialCallbacks) {
                callbacksList[index] = callback;
                index++;
            }

            openSocialCallbacks.clear();

            for(Runnable callback : callbacksList) {
                callback.run();
            }

            // Emits after the callbacks have run, so subscribers see the state they left behind.
            GameManager.getInstance().getVkUpdated().onNext(null);
        }
    }
}
