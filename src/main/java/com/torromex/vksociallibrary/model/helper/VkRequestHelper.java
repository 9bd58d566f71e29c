/*
 * Wraps VK API calls for users, groups, friends, app invites, group joins and wall posts behind a
 * single shared instance, and hands each outcome to a CallbackVkResponse. Each request method ends
 * in a VKRequest run with executeWithListener, and the listener maps the JSON reply in one of two
 * ways. Some replies are read as plain numbers straight from the response. Others are lists, and
 * each element goes through the shared Jackson mapper into a User or Group. Failures reach the
 * caller only through onError: errors from VK are passed on as they are, while parse failures and
 * failed attempts produce a VKError with CUSTOM_ERROR_CODE and a short message.
 */
package com.torromex.vksociallibrary.model.helper;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.Group;
import com.torromex.vksociallibrary.model.entity.User;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.IOException;
import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkRequestHelper {

    /**
     * Error code used for errors raised by this helper itself
     */
    public static final int CUSTOM_ERROR_CODE = -1000;
    private static final int COUNT_REQUESR_PER_SECONG = 5;
    private static final String LOG_TAG = VkRequestHelper.class.getSimpleName();
    private static VkRequestHelper instance;
    /**
     * Jackson mapper from Common.createMapper, built once in the constructor and used by every
     * listener to turn a JSON object string into an entity.
     */
    private ObjectMapper mapper;

    private VkRequestHelper() {
        mapper = Common.createMapper();
    }

    /**
     * Builds the instance on the first call and returns the same one after that, so every caller
     * shares one mapper.
     */
    public static VkRequestHelper getInstance() {
        if (instance == null) {
            instance = new VkRequestHelper();
        }
        return instance;
    }

    /**
     * Builds on getUsers with no ids, so the request carries only the photo fields. It succeeds
     * only when exactly one user comes back; a null array, an empty array or more than one entry
     * becomes a CUSTOM_ERROR_CODE error with the message "Fail getCurrentUser".
     */
    public void getCurrentUser(final CallbackVkResponse<User> response) {
        getUsers(null, new CallbackVkResponse<User[]>() {
            @Override
            public void onComplete(User[] callbackObject) {
                if (callbackObject != null && callbackObject.length == 1) {
                    response.onComplete(callbackObject[0]);
                } else {
                    VKError error = new VKError(CUSTOM_ERROR_CODE);
                    error.errorMessage = "Fail getCurrentUser";
                    response.onError(error);
                }
            }

            @Override
            public void onError(VKError error) {
                response.onError(error);
            }
        });
    }

    public void getUsers(Long[] idArr, CallbackVkResponse<User[]> callbackVkResponse) {
        // Photo sizes requested for each user; getFriendsForInvite sends the same list.
        String fields = "photo_50, photo_100, photo_200";
        // A null idArr leaves USER_IDS out of the request entirely. Otherwise the ids are joined
        // into one string: {5L, 7L} is sent as "5,7,".
        VKRequest request = idArr == null ? VKApi.users().get(VKParameters.from(VKApiConst.FIELDS, fields)) :
                VKApi.users().get(VKParameters.from(VKApiConst.USER_IDS, arrayParamsToString(idArr), VKApiConst.FIELDS, fields));
        processRequestArray(request, User.class, callbackVkResponse);
    }

    /**
     * Joins the non-null elements with commas and leaves a trailing comma, so {1L, null, 3L} gives
     * "1,3,". An empty array gives an empty string, and a null array throws NullPointerException
     * at arr.length.
     */
    private <T> String arrayParamsToString(T[] arr) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != null) {
                result.append(arr[i].toString());
                result.append(",");
            }
        }
        return result.toString();
    }

    /**
     * idArr must not be null, because arrayParamsToString reads its length. members_count is asked
     * for in addition to the group data, and each result is mapped to Group.
     */
    public void getGroups(@NonNull Long[] idArr, CallbackVkResponse<Group[]> callbackVkResponse) {
        VKRequest request = VKApi.groups().getById(VKParameters.from("group_ids", arrayParamsToString(idArr), VKApiConst.FIELDS, "members_count"));
        processRequestArray(request, Group.class, callbackVkResponse);
    }

    /**
     * Success path shared by getUsers and getGroups. It expects the reply's "response" key to hold
     * a JSON array and maps each element into an array of classT with the same length. classT must
     * match T, because the array is created by reflection and cast without a check.
     */
    private <T> void processRequestArray(VKRequest request, final Class classT, final CallbackVkResponse<T[]> callbackVkResponse) {
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(VKResponse response) {
                try {
                    JSONArray jsonArray = response.json.getJSONArray("response");
                    // A generic T[] cannot be created directly, so Array.newInstance builds it.
                    // With three elements and User.class this gives a User[3].
                    T[] arrayT = (T[]) Array.newInstance(classT, jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each element is turned back into a string so that Jackson, not org.json,
                        // builds the entity.
                        T objectT = (T) mapper.readValue(jsonObject.toString(), classT);
                        arrayT[i] = objectT;
                    }
                    callbackVkResponse.onComplete(arrayT);
                    // Returning here keeps the error path below from running after a successful
                    // result.
                    return;
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached only after one of the catch blocks has run. The caller gets a single
                // onError and never a partly filled array, while the exception itself is only
                // printed.
                VKError error = new VKError(CUSTOM_ERROR_CODE);
                error.errorMessage = "Fail onComplete";
                callbackVkResponse.onError(error);
            }

            @Override
            public void onError(VKError error) {
                checkHTTPError(error);
                callbackVkResponse.onError(error);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                VKError error = new VKError(CUSTOM_ERROR_CODE);
                error.errorMessage = "Fail attemptFailed";
                callbackVkResponse.onError(error);
            }
        });
    }

    /**
     * Hands the integer stored under "response" to the caller unchanged. If that value is missing
     * or not numeric, getInt throws and the caller gets a CUSTOM_ERROR_CODE error.
     */
    public void joinInGroup(long idGroup, final CallbackVkResponse<Integer> callbackVkResponse) {
        VKRequest request = VKApi.groups().join(VKParameters.from(VKApiConst.GROUP_ID, idGroup));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    callbackVkResponse.onComplete(response.json.getInt("response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    VKError error = new VKError(CUSTOM_ERROR_CODE);
                    error.errorMessage = "Fail onComplete";
                    callbackVkResponse.onError(error);
                }
            }

            @Override
            public void onError(VKError error) {
                checkHTTPError(error);
                callbackVkResponse.onError(error);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                VKError error = new VKError(CUSTOM_ERROR_CODE);
                error.errorMessage = "Fail attemptFailed";
                callbackVkResponse.onError(error);
            }
        });
    }

    /**
     * Calls apps.getFriendsList with extended set to "1" and pages through the list with count and
     * offset; for example, count 20 with offset 40 asks for entries 41 to 60. Each returned item
     * is mapped to a User.
     */
    public void getFriendsForInvite(int countUsers, int offset, final CallbackVkResponse<User[]> callbackVkResponse) {
        VKRequest request = new VKRequest("apps.getFriendsList", VKParameters.from(VKApiConst.EXTENDED, "1", VKApiConst.COUNT, Integer.toString(countUsers), VKApiConst.OFFSET, Integer.toString(offset), VKApiConst.FIELDS, "photo_50, photo_100, photo_200"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    // Here the list sits one level deeper than in processRequestArray, under
                    // response.items, so that helper cannot read this reply.
                    JSONArray jsonArray = response.json.getJSONObject("response").getJSONArray("items");
                    User[] users = new User[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        User user = mapper.readValue(jsonObject.toString(), User.class);
                        users[i] = user;
                    }
                    callbackVkResponse.onComplete(users);
                    return;
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only reached when parsing failed; the return above skips it on success.
                VKError error = new VKError(CUSTOM_ERROR_CODE);
                error.errorMessage = "Fail onComplete";
                callbackVkResponse.onError(error);
            }

            @Override
            public void onError(VKError error) {
                checkHTTPError(error);
                callbackVkResponse.onError(error);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                VKError error = new VKError(CUSTOM_ERROR_CODE);
                error.errorMessage = "Fail attemptFailed";
                callbackVkResponse.onError(error);
            }
        });
    }

    /**
     * user_id — ID пользователя, которому отправляется запрос.
     * type — тип запроса, здесь invite — приглашение установить приложение.
     */
    public void inviteFriend(Long userId, final CallbackVkResponse<Long> callbackVkResponse) {
        // userId must not be null, since toString is called on it. On success the long stored
        // under "response" is passed to the caller.
        VKRequest request = new VKRequest("apps.sendRequest", VKParameters.from("user_id", userId.toString(), "type", "invite"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    callbackVkResponse.onComplete(response.json.getLong("response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    VKError error = new VKError(CUSTOM_ERROR_CODE);
                    error.errorMessage = "Fail onComplete";
                    callbackVkResponse.onError(error);
                }
            }

            @Override
            public void onError(VKError error) {
                checkHTTPError(error);
                callbackVkResponse.onError(error);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                VKError error = new VKError(CUSTOM_ERROR_CODE);
                error.errorMessage = "Fail attemptFailed";
                callbackVkResponse.onError(error);
            }
        });
    }

    /**
     * The reply's "response" array holds plain ids, each read with getLong. An empty array gives
     * an empty Long[] rather than an error.
     */
    public void getFriendsInApp(final CallbackVkResponse<Long[]> callbackVkResponse) {
        VKRequest request = VKApi.friends().getAppUsers(null);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    JSONArray jsonArray = response.json.getJSONArray("response");
                    Long[] array = new Long[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Long id = jsonArray.getLong(i);
                        array[i] = id;
                    }
                    callbackVkResponse.onComplete(array);
                } catch (JSONException e) {
                    e.printStackTrace();
                    VKError error = new VKError(CUSTOM_ERROR_CODE);
                    error.errorMessage = "Fail onComplete";
                    callbackVkResponse.onError(error);
                }
            }

            @Override
            public void onError(VKError error) {
                checkHTTPError(error);
                callbackVkResponse.onError(error);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                VKError error = new VKError(CUSTOM_ERROR_CODE);
                error.errorMessage = "Fail attemptFailed";
                callbackVkResponse.onError(error);
            }
        });
    }

    /**
     * Sends message as the post text and photoLink as the attachments parameter. On success it
     * returns post_id, read from the object stored under "response".
     */
    public void shareOnWell(String message, String photoLink, final CallbackVkResponse<Long> callbackVkResponse) {
        VKRequest request = new VKRequest("wall.post", VKParameters.from(VKApiConst.MESSAGE, message, VKApiConst.ATTACHMENTS, photoLink));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    callbackVkResponse.onComplete(response.json.getJSONObject("response").getLong("post_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    VKError error = new VKError(CUSTOM_ERROR_CODE);
                    error.errorMessage = "Fail onComplete";
                    callbackVkResponse.onError(error);
                }
            }

            @Override
            public void onError(VKError error) {
                checkHTTPError(error);
                callbackVkResponse.onError(error);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                VKError error = new VKError(CUSTOM_ERROR_CODE);
                error.errorMessage = "Fail attemptFailed";
                callbackVkResponse.onError(error);
            }
        });
    }

    private void checkHTTPError(VKError vkError) {
        if (vkError.httpError != null) {
        }
    }
}
