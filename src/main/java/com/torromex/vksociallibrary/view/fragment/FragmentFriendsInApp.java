/*
 * Shows the friends who already use the app in a vertically scrolling list whose adapter loads
 * more items as the user nears the end. While started, it subscribes to the manager's published
 * fragment events and refreshes the whole list when the in-app friends page is reported open.
 * reload, declared by FragmentWithDialogInternet, hands the work to the adapter.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.FriendsInAppAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

public class FragmentFriendsInApp extends FragmentWithDialogInternet {

    private static final String LOG_TAG = FragmentFriendsInApp.class.getSimpleName();

    private RecyclerView recycler;
    private FriendsInAppAdapter friendsInAppAdapter;

    private Subscriber<FragmentEvents> fragmentEventsPublishSubscriber;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);

        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));
        // The adapter gets this fragment as its host.
        friendsInAppAdapter = new FriendsInAppAdapter(this);
        recycler.setAdapter(friendsInAppAdapter);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging rule: start loading when fewer than two screens' worth of items remain
                // from the first visible one. With 30 items, first visible at 22 and 5 visible, 30
                // - 22 = 8 < 10, so beginLoad runs. The check repeats on every scroll event.
                int countVisibilityItems = recycler.getLayoutManager().getChildCount();
                int totalItemCount = recycler.getLayoutManager().getItemCount();
                int firstVisibilityPosition =
                        ((LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition();

                if (totalItemCount - firstVisibilityPosition < countVisibilityItems * 2) {
                    if (friendsInAppAdapter != null) {
                        friendsInAppAdapter.beginLoad();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new subscriber is created on each start, because an RxJava subscriber that has been
        // unsubscribed stays unsubscribed and cannot be reused.
        fragmentEventsPublishSubscriber = getFragmentEventsPublishSubscriber();
        VkSocialManager.getInstance().getFragmentsEventPublishObservable().
                subscribe(fragmentEventsPublishSubscriber);
    }

    @Override
    public void onStop() {
        // Unsubscribing here pairs with the subscribe in onStart, so events stop reaching a
        // stopped fragment.
        fragmentEventsPublishSubscriber.unsubscribe();
        super.onStop();
    }

    //region Subscribers
    @NonNull
    private Subscriber<FragmentEvents> getFragmentEventsPublishSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvents) {
                // Only the in-app friends page event is handled and every other event is ignored.
                // The null checks skip the refresh while the list or adapter has not been created.
                switch (fragmentEvents) {
                    case OPENED_FRAGMENT_FRIENDS_IN_APP:
                        if (recycler != null && friendsInAppAdapter != null) {
                            friendsInAppAdapter.updateAll();
                        }
                        break;
                }
            }
        });
    }
    //endregion

    @Override
    public void reload() {
        friendsInAppAdapter.reload();
    }

}
