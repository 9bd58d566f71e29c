/*
 * Loads the user's friends who use the app and shows them in a RecyclerView, one page at a time.
 * beginLoad first makes sure the current user's id heads the id list, fetching that user if the
 * manager has none, then requests the ids of friends in the app, then requests user records in
 * pages of 30 ids starting at countLoadedUsers. Every request callback checks loadGeneration, so
 * responses to requests sent before a clearAll are dropped. A failure resets the throttling timers
 * and hands the problem to the owning fragment.
 */
package com.torromex.vksociallibrary.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.torromex.vksociallibrary.view.card.CardFriendInApp;
import com.torromex.vksociallibrary.view.fragment.FragmentFriendsInApp;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FriendsInAppAdapter extends RecyclerView.Adapter<CardFriendInApp> {

    // --------------------------------------------
    // Constants
    // --------------------------------------------
    private static final int MIN_INTERVAL_LOAD_NEW_FRIENDS = 1000; // миллисекунды
    /**
     * Together with the one-second constant above, these throttle work: beginLoad calls within one
     * second of the last accepted call are dropped rather than queued, and updateAll resets at
     * most once a minute.
     */
    private static final int MIN_INTERVAL_UPDATE_ALL = 60000; // миллисекунды
    private final static String LOG_TAG = FriendsInAppAdapter.class.getSimpleName();


    // --------------------------------------------
    // Fields
    // --------------------------------------------
    // список друзей в игре
    private List<User> friendsInApp = new ArrayList<>();
    // список Id друзей в игре
    private List<Long> friendsIdInApp = new ArrayList<>();

    private FragmentFriendsInApp fragmentFriendsInApp;

    private long lastTimeUpdateAll;
    private long lastTimeLoadNewFriendsInApp;

    // количество загруженных друзей
    private int countLoadedUsers;
    /**
     * True while any request of the chain is outstanding; cleared on the final success or on an
     * error, so a later beginLoad can fetch another page.
     */
    private boolean isLoadingFriends;
    // bumped by clearAll so that callbacks of earlier loads are ignored
    private int loadGeneration;

    // --------------------------------------------
    // Constructors
    // --------------------------------------------

    public FriendsInAppAdapter(FragmentFriendsInApp fragmentFriendsInApp) {
        this.fragmentFriendsInApp = fragmentFriendsInApp;
    }

    // --------------------------------------------
    // Public methods
    // --------------------------------------------

    public void beginLoad(){
        // Both checks gate the load. For example, a call 400 ms after the last accepted one
        // returns at once, and a call after 1200 ms still does nothing while a request is pending,
        // though it does move the timer.
        if ((System.currentTimeMillis() - lastTimeLoadNewFriendsInApp) >= MIN_INTERVAL_LOAD_NEW_FRIENDS) {
            lastTimeLoadNewFriendsInApp = System.currentTimeMillis();
            if(!isLoadingFriends) {
                isLoadingFriends = true;
                // An empty id list means the ids have not been fetched yet; otherwise only the
                // next page of users is requested.
                if(friendsIdInApp.isEmpty()){
                    if(VkSocialManager.getInstance().getCurrentUser()!=null){
                        friendsIdInApp.add(Long.valueOf(VkSocialManager.getInstance().getCurrentUser().getId()));
                        loadIdsFriendsInApp();
                    }else{
                        final int generation = loadGeneration;
                        VkRequestHelper.getInstance().getCurrentUser(new CallbackVkResponse<User>() {
                            @Override
                            public void onComplete(User callbackObject) {
                                if (generation != loadGeneration) return;
                                VkSocialManager.getInstance().setCurrentUser(callbackObject);
                                friendsIdInApp.add(Long.valueOf(callbackObject.getId()));
                                loadIdsFriendsInApp();
                            }

                            @Override
                            public void onError(VKError error) {
                                if (generation != loadGeneration) return;
                                isLoadingFriends = false;
                                Log.e(LOG_TAG, "Fail load currentUser");
                                processProblemInternet();
                            }
                        });
                    }
                }else{
                    loadFriendsInApp();
                }
            }
        }
    }

    // --------------------------------------------
    // Private methods
    // --------------------------------------------

    private void loadIdsFriendsInApp() {
        final int generation = loadGeneration;
        VkRequestHelper.getInstance().getFriendsInApp(new CallbackVkResponse<Long[]>() {
            @Override
            public void onComplete(Long[] callbackObject) {
                if (generation != loadGeneration) return;
                // The count sent is the number of friend ids returned, without the current user
                // added first.
                VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.COUNT_FRIEND_IN_APP.setObjects((long)callbackObject.length, false));
                // add id`s to friendsIdInApp
                for (int i = 0; i < callbackObject.length; i++) {
                    friendsIdInApp.add(callbackObject[i]);
                }
                loadFriendsInApp();
            }

            @Override
            public void onError(VKError error) {
                if (generation != loadGeneration) return;
                isLoadingFriends = false;
                Log.e(LOG_TAG, "fail load usersIdInApp");
                processProblemInternet();
            }
        } );
    }

    // получение друзей в игре
    private void loadFriendsInApp() {
        final int generation = loadGeneration;
        Long[] usersIdForLoadingArray = new Long[friendsIdInApp.size()];
        usersIdForLoadingArray = friendsIdInApp.toArray(usersIdForLoadingArray);
        // Worked page: with the current user plus 44 friend ids (45 in all) and countLoadedUsers
        // at 30, copyOfRange(30, 60) yields the ids at indexes 30 to 44 followed by 15 nulls,
        // because copyOfRange pads past the end with null.
        Long[] usersIdForLoadingArray1 = Arrays.copyOfRange(usersIdForLoadingArray, countLoadedUsers, countLoadedUsers + 30);
        VkRequestHelper.getInstance().getUsers(usersIdForLoadingArray1, new CallbackVkResponse<User[]>() {
            @Override
            public void onComplete(User[] callbackObject) {
                if (generation != loadGeneration) return;
                // The offset advances by the number of users actually returned, so the next call
                // starts where this page ended.
                countLoadedUsers += callbackObject.length;
                isLoadingFriends = false;
                addFriends(callbackObject);
            }

            @Override
            public void onError(VKError error) {
                if (generation != loadGeneration) return;
                isLoadingFriends = false;
                Log.e(LOG_TAG, "fail load users");
                processProblemInternet();
            }
        });
    }

    private void addFriends(User... users){
        for (int i = 0; i < users.length; ++i) {
            friendsInApp.add(users[i]);
        }
        // Once real users arrive, the null placeholder that clearAll put at position 0 is removed.
        if (getItemCount()!=0 && friendsInApp.get(0) == null)
            friendsInApp.remove(0);
        notifyDataSetChanged();
    }

    @Override
    public CardFriendInApp onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_friend_in_app, parent, false);
        return new CardFriendInApp(v);
    }

    @Override
    public void onBindViewHolder(CardFriendInApp holder, int position) {
        // A null at position 0 is the placeholder from clearAll, and it gets the info card instead
        // of a user card.
        if(position==0 && friendsInApp.get(position) == null){
            holder.setType(CardFriendInApp.Type.INFO);
        }else {
            holder.setType(CardFriendInApp.Type.USER);
            holder.setUser(position, friendsInApp.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return friendsInApp.size();
    }

    /**
     * Starts over with a null placeholder at position 0. A load already in progress is abandoned
     * and a new one starts at once.
     */
    public void clearAll() {
        // Bumping the generation makes the callbacks of any pending request return without
        // touching state, and zeroing the load timer lets the immediate beginLoad pass the
        // one-second throttle.
        loadGeneration++;
        isLoadingFriends = false;
        lastTimeLoadNewFriendsInApp = 0;
        friendsIdInApp.clear();
        friendsInApp.clear();
        friendsInApp.add(0, null);
        countLoadedUsers = 0;
        beginLoad();
    }

    public void updateAll() {
        // For example, a call 30 s after the previous reset is ignored.
        if ((System.currentTimeMillis() - lastTimeUpdateAll) >= MIN_INTERVAL_UPDATE_ALL) {
            lastTimeUpdateAll = System.currentTimeMillis();
            clearAll();
            notifyDataSetChanged();
        }
    }

    public void reload() {
        clearAll();
        notifyDataSetChanged();
    }

    /**
     * Zeroing both timers means the next beginLoad or updateAll after a failure is not throttled.
     */
    public void processProblemInternet(){
        lastTimeUpdateAll = 0;
        lastTimeLoadNewFriendsInApp = 0;
        fragmentFriendsInApp.processProblemInternet();
    }
}
