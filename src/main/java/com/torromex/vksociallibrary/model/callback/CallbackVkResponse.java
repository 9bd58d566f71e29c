package com.torromex.vksociallibrary.model.callback;

import com.vk.sdk.api.VKError;

/**
 * Result of a VkRequestHelper call: exactly one of the two methods is called.
 */
public interface CallbackVkResponse<T> {

    void onComplete(T callbackObject);

    void onError(VKError error);
}
