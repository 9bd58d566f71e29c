// Stand-in for VK's API server (api.vk.com/method/...): answers the methods the VK module and the
// VK SDK call from a small data set of users, friends and groups, as VK's API would, and keeps
// what the calls change (group members, app requests, wall posts). VkStandIn routes the SDK's
// requests here.
package com.torromex.host.vk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VkApiServer {

    /** The user the stand-in sign-in logs in. */
    public static final long STAND_IN_USER = 1001;

    private final Map<Long, String[]> users = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> friends = new HashMap<>();
    private final Set<Long> appUsers = new LinkedHashSet<>();
    private final Map<Long, String> groupNames = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> groupMembers = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final List<long[]> appRequests = new ArrayList<>();
    private final List<String[]> wallPosts = new ArrayList<>();

    public VkApiServer() {
        user(1001, "Иван", "Петров");
        user(1002, "Мария", "Смирнова");
        user(1003, "Алексей", "Кузнецов");
        user(1004, "Ольга", "Попова");
        user(1005, "Дмитрий", "Соколов");
        user(1006, "Анна", "Лебедева");
        user(1007, "Сергей", "Новиков");
        friends.put(1001L, new LinkedHashSet<>(Arrays.asList(1002L, 1003L, 1004L, 1005L, 1006L)));
        appUsers.addAll(Arrays.asList(1001L, 1002L, 1003L, 1007L));
        group(88730439, "Сообщество игры", 1002L, 1003L, 1007L);
        group(78616012, "Сообщество друзей игры", 1004L);
    }

    private void user(long id, String firstName, String lastName) {
        users.put(id, new String[]{firstName, lastName});
    }

    private void group(long id, String name, Long... members) {
        groupNames.put(id, name);
        groupMembers.put(id, new LinkedHashSet<>(Arrays.asList(members)));
    }

    /** A new access token for userId, as VK's sign-in issues one. */
    public synchronized String issueToken(long userId) {
        // Tokens are a fixed prefix plus a running count and never expire in this stub, unlike
        // VK's, which are long random strings.
        String token = "stand-in-token-" + (tokens.size() + 1);
        tokens.put(token, userId);
        return token;
    }

    /** The JSON answer to one API method call with its parameters. */
    public synchronized String answer(String method, Map<String, String> params) {
        try {
            // This stub ignores the v (API version) parameter, which VK requires on every call and
            // rejects a call without.
            Long user = tokens.get(params.get("access_token"));
            switch (method) {
                case "users.get":
                    return usersGet(user, params);
                case "groups.getById":
                    return groupsGetById(user, params);
                case "stats.trackVisitor":
                    return user == null ? authorizationFailed(method, params) : response(1);
                default:
                    break;
            }
            if (user == null) {
                return authorizationFailed(method, params);
            }
            switch (method) {
                case "groups.join":
                    return groupsJoin(user, params);
                case "friends.getAppUsers":
                    return response(new JSONArray(friendsOf(user, true)));
                case "apps.getFriendsList":
                    return appsGetFriendsList(user, params);
                case "apps.sendRequest":
                    return appsSendRequest(user, params);
                case "wall.post":
                    return wallPost(user, params);
                default:
                    return error(3, "Unknown method passed", method, params);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String usersGet(Long user, Map<String, String> params) throws JSONException {
        List<Long> ids = ids(params.get("user_ids"));
        if (ids.isEmpty()) {
            if (user == null) {
                return authorizationFailed("users.get", params);
            }
            ids.add(user);
        }
        JSONArray answer = new JSONArray();
        for (Long id : ids) {
            if (users.containsKey(id)) {
                answer.put(userJson(id, params.get("fields")));
            }
        }
        return response(answer);
    }

    private String groupsGetById(Long user, Map<String, String> params) throws JSONException {
        List<Long> ids = ids(params.containsKey("group_ids") ? params.get("group_ids") : params.get("group_id"));
        if (ids.isEmpty() || !groupNames.keySet().containsAll(ids)) {
            return error(100, "One of the parameters specified was missing or invalid: group_ids is undefined",
                    "groups.getById", params);
        }
        List<String> fields = fields(params.get("fields"));
        JSONArray answer = new JSONArray();
        for (Long id : ids) {
            // Every community gets screen_name club plus its id, is_closed 0, type group and the
            // same picture URLs, where VK gives each community its own settings and avatar.
            JSONObject group = new JSONObject().put("id", id).put("name", groupNames.get(id))
                    .put("screen_name", "club" + id).put("is_closed", 0).put("type", "group");
            if (user != null) {
                group.put("is_member", groupMembers.get(id).contains(user) ? 1 : 0);
            }
            if (fields.contains("members_count")) {
                group.put("members_count", groupMembers.get(id).size());
            }
            for (int size : new int[]{50, 100, 200}) {
                group.put("photo_" + size, "https://vk.com/images/community_" + size + ".png");
            }
            answer.put(group);
        }
        return response(answer);
    }

    private String groupsJoin(long user, Map<String, String> params) throws JSONException {
        List<Long> ids = ids(params.get("group_id"));
        if (ids.size() != 1 || !groupNames.containsKey(ids.get(0))) {
            return error(100, "One of the parameters specified was missing or invalid: group_id is undefined",
                    "groups.join", params);
        }
        groupMembers.get(ids.get(0)).add(user);
        return response(1);
    }

    /**
     * type "invite" (the default) lists the friends who don't use the app, "request" those who do.
     */
    private String appsGetFriendsList(long user, Map<String, String> params) throws JSONException {
        List<Long> list = friendsOf(user, "request".equals(params.get("type")));
        int offset = Math.min(number(params.get("offset"), 0), list.size());
        int count = number(params.get("count"), 20);
        boolean extended = "1".equals(params.get("extended"));
        JSONArray items = new JSONArray();
        for (Long id : list.subList(offset, Math.min(list.size(), offset + count))) {
            items.put(extended ? userJson(id, params.get("fields")) : id);
        }
        return response(new JSONObject().put("count", list.size()).put("items", items));
    }

    private String appsSendRequest(long user, Map<String, String> params) throws JSONException {
        List<Long> ids = ids(params.get("user_id"));
        if (ids.size() != 1 || !friends.get(user).contains(ids.get(0))) {
            return error(100, "One of the parameters specified was missing or invalid: user_id is undefined",
                    "apps.sendRequest", params);
        }
        appRequests.add(new long[]{user, ids.get(0)});
        return response(appRequests.size());
    }

    private String wallPost(long user, Map<String, String> params) throws JSONException {
        String message = params.get("message");
        String attachments = params.get("attachments");
        if (isEmpty(message) && isEmpty(attachments)) {
            return error(100, "One of the parameters specified was missing or invalid: message is empty or invalid",
                    "wall.post", params);
        }
        wallPosts.add(new String[]{Long.toString(user), message, attachments});
        // post_id is one count shared by every user's posts here, while VK numbers posts
        // separately on each wall.
        return response(new JSONObject().put("post_id", wallPosts.size()));
    }

    private List<Long> friendsOf(long user, boolean usingApp) {
        List<Long> list = new ArrayList<>();
        Set<Long> userFriends = friends.get(user);
        if (userFriends != null) {
            for (Long friend : userFriends) {
                if (appUsers.contains(friend) == usingApp) {
                    list.add(friend);
                }
            }
        }
        return list;
    }

    private JSONObject userJson(long id, String fieldList) throws JSONException {
        JSONObject user = new JSONObject().put("id", id).put("first_name", users.get(id)[0])
                .put("last_name", users.get(id)[1]);
        for (String field : fields(fieldList)) {
            if (field.matches("photo_(50|100|200)")) {
                // Every listed user gets the same default camera picture, where VK gives a user's
                // own avatar when one is set.
                user.put(field, "https://vk.com/images/camera_" + field.substring(6) + ".png");
            }
        }
        return user;
    }

    private static List<Long> ids(String list) {
        List<Long> ids = new ArrayList<>();
        for (String id : fields(list)) {
            ids.add(Long.parseLong(id));
        }
        return ids;
    }

    private static List<String> fields(String list) {
        List<String> fields = new ArrayList<>();
        if (list != null) {
            for (String field : list.split(",")) {
                if (!field.trim().isEmpty()) {
                    fields.add(field.trim());
                }
            }
        }
        return fields;
    }

    private static int number(String value, int absent) {
        return isEmpty(value) ? absent : Integer.parseInt(value.trim());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String response(Object value) throws JSONException {
        return new JSONObject().put("response", value).toString();
    }

    private static String authorizationFailed(String method, Map<String, String> params) throws JSONException {
        return error(5, "User authorization failed: no access_token passed.", method, params);
    }

    private static String error(int code, String message, String method, Map<String, String> params)
            throws JSONException {
        JSONArray requestParams = new JSONArray().put(new JSONObject().put("key", "method").put("value", method));
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!param.getKey().equals("access_token")) {
                requestParams.put(new JSONObject().put("key", param.getKey()).put("value", param.getValue()));
            }
        }
        return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message)
                .put("request_params", requestParams)).toString();
    }
}
