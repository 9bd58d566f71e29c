/*
 * Feeds the invite screen's list. Positions 0 and 1 are fixed cards, and friends follow, fetched
 * from the VK request helper in pages of 30. A placeholder at position 2 shows an info card while
 * no friend is listed. The constructor and clearAll seed three null slots and start a load, and
 * each completed page is appended through addFriends, which drops the placeholder once real users
 * follow. Loads run at most once per second and one at a time. A generation counter makes
 * callbacks from before a clearAll do nothing, and a failed load resets the throttles and tells
 * the fragment.
 */
package com.torromex.vksociallibrary.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.torromex.vksociallibrary.view.card.CardInviteFriend;
import com.torromex.vksociallibrary.view.fragment.FragmentInvite;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter for FragmentInvite
 * Download new portions of friends for invite
 */
public class InviteAdapter extends RecyclerView.Adapter<CardInviteFriend> {

    private static final String LOG_TAG = InviteAdapter.class.getSimpleName();


    /**
     * Positions 0 and 1 hold null slots for the fixed cards; position 2 is either the null
     * placeholder or the first user.
     */
    private List<User> friends = new ArrayList<>();

    /**
     * Time of the last accepted updateAll; zero lets the next call through.
     */
    private long lastTimeUpdateAll;
    private final static int MIN_INTERVAL_UPDATE_ALL = 5000;

    private FragmentInvite fragmentInvite;


    private long lastTimeLoadNewFriends;
    private final static int MIN_INTERVAL_LOAD_NEW_FRIENDS = 1000;

    private boolean isLoadingFriendsForInvite;

    /**
     * Bumped by clearAll; each request captures it, and a callback whose captured value no longer
     * matches returns without touching the list or the loading flag.
     */
    private int loadGeneration;


    public InviteAdapter(FragmentInvite fragmentInvite){
        this.fragmentInvite = fragmentInvite;

        //Important friends.add(2) -- equals null
        friends.add(0, null);
        friends.add(1, null);
        friends.add(2, null);


        loadNewIdsInviteFriends();

    }

    /**
     * Offset for the next page request; grows by the size of each returned page and goes back to 0
     * in clearAll.
     */
    private int countLoadedUsers;


    public void loadNewIdsInviteFriends(){
        // Calls within 1000 ms of the last accepted one are dropped, not queued; the timestamp is
        // taken even when a load is already running and nothing new starts.
        if (System.currentTimeMillis() - lastTimeLoadNewFriends >= MIN_INTERVAL_LOAD_NEW_FRIENDS){
            lastTimeLoadNewFriends = System.currentTimeMillis();

            if (!isLoadingFriendsForInvite){
                isLoadingFriendsForInvite = true;
                final int generation = loadGeneration;

                VkRequestHelper.getInstance()
                        .getFriendsForInvite(30, countLoadedUsers, new CallbackVkResponse<User[]>() {
                            @Override
                            public void onComplete(User[] callbackObject) {
                                if (generation != loadGeneration) return;

                                isLoadingFriendsForInvite = false;

                                // Example: after a first page of 30 users the next request asks
                                // for 30 more starting at offset 30.
                                countLoadedUsers += callbackObject.length;

                                addFriends(callbackObject);
                            }

                            @Override
                            public void onError(VKError error) {
                                if (generation != loadGeneration) return;
                                isLoadingFriendsForInvite = false;
                                Log.e(LOG_TAG, "Fail loading friends for invite");

                                processProblemInternet();
                            }
                        });

            }
        }
    }


    //Add ids friends and notify adapter
    private void addFriends(User ... users){
        for(int i = 0; i < users.length; i++){

            friends.add(users[i]);

        }

        // Example: three seeded slots plus 30 users give 33 items; the null at index 2 is removed,
        // leaving users at positions 2 to 31. An empty page keeps the size at 3, so the
        // placeholder stays.
        if (getItemCount() > 3){
            if (friends.get(2) == null){
                friends.remove(2);
            }
        }

        notifyDataSetChanged();
    }


    public void setFragmentInvite(FragmentInvite fragmentInvite) {
        this.fragmentInvite = fragmentInvite;
    }


    @Override
    public CardInviteFriend onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_invite, parent, false);
        return new CardInviteFriend(v);
    }

    @Override
    public void onBindViewHolder(CardInviteFriend holder, int position) {
        holder.setInviteAdapter(this);
        holder.setPosition(position);


        switch (position) {
            case 0:
                holder.setType(CardInviteFriend.Type.SHARE);
                break;
            case 1:
                holder.setType(CardInviteFriend.Type.GROUP_GAME);
                break;
            case 2:
                // The info card shows only when the list holds just three entries and position 2
                // is still null; otherwise position 2 is bound as a user.
                if (getItemCount() != 3 || friends.get(position) != null) {
                    holder.setType(CardInviteFriend.Type.USER);
                    holder.setUser(friends.get(position));
                    break;
                } else {
                    holder.setType(CardInviteFriend.Type.INFO);
                    break;
                }

            default:
                holder.setType(CardInviteFriend.Type.USER);
                holder.setUser(friends.get(position));
                break;
        }
    }


    //Удалить карточку по индексу
    public void removeCardByIndex(int index) {
        friends.remove(index);

        // Removing the last user leaves only the two fixed slots, so the null placeholder is put
        // back and the info card returns.
        if (getItemCount() == 2) {
            friends.add(2, null);
        }

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return friends.size();
    }


    //Перезапустить загрузку списка друзей
    public void clearAll() {
        friends.clear();

        friends.add(0, null);
        friends.add(1, null);
        friends.add(2, null);

        countLoadedUsers = 0;

        // Invalidates any request still in flight, and clearing the flag and throttle lets the
        // fresh load below start at once.
        loadGeneration++;
        isLoadingFriendsForInvite = false;
        lastTimeLoadNewFriends = 0;

        loadNewIdsInviteFriends();


    }

    public void updateAll() {

        // At most one full reload per 5000 ms; clearAll does not notify by itself, so the notify
        // after it redraws the reset list.
        if (System.currentTimeMillis() - lastTimeUpdateAll >= MIN_INTERVAL_UPDATE_ALL) {
            lastTimeUpdateAll = System.currentTimeMillis();

        clearAll();
        notifyDataSetChanged();
        }

    }

    public void reloadLastItems() {
        notifyDataSetChanged();
    }

    public void processProblemInternet(){
        // Zeroing both timestamps lets the next page load or full update run immediately as a
        // retry.
        lastTimeLoadNewFriends = 0;
        lastTimeUpdateAll = 0;
        fragmentInvite.processProblemInternet();
    }

}
