/*
 * Shows a scrolling list of friends to invite, drawn by an InviteAdapter, and asks the adapter for
 * more ids as the user nears the end of the list. While the fragment is started, it listens to the
 * manager's fragment event stream and refreshes the whole adapter whenever an
 * OPENED_FRAGMENT_INVITE_FRIENDS event arrives. The subscription is made in onStart and dropped in
 * onStop. When the inherited internet-problem dialog asks for a retry, reload tells the adapter to
 * reload its last items.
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
import com.torromex.vksociallibrary.controller.adapter.InviteAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

/**
 * Фрагмент для отображения инвайт экрана
 */
public class FragmentInvite extends FragmentWithDialogInternet {
    private static final String LOG_TAG = FragmentInvite.class.getSimpleName();

    private RecyclerView recycler;
    private InviteAdapter inviteAdapter;
    private Subscriber<FragmentEvents> fragmentEventsPublishSubscriber;

    public FragmentInvite() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        this.recycler = (RecyclerView) view.findViewById(R.id.recycler);
        this.recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));
        this.inviteAdapter = new InviteAdapter(this);
        this.inviteAdapter.setFragmentInvite(this);
        this.recycler.setAdapter(inviteAdapter);
        this.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // These counts are read on every scroll callback, so the prefetch check below runs
                // continuously while the user scrolls.
                int countVisibilityItems = FragmentInvite.this.recycler.getLayoutManager().getChildCount();
                int totalItemCount = FragmentInvite.this.recycler.getLayoutManager().getItemCount();
                int firstVisibilityPosition = ((LinearLayoutManager) FragmentInvite.this.recycler.getLayoutManager()).findFirstVisibleItemPosition();
                // Loads more when fewer than twice the visible count of items remain from the
                // first visible one; for example, 10 visible, first visible 85 and total 100 gives
                // 15 < 20, so loading starts. The condition stays true on each following callback,
                // so loadNewIdsInviteFriends can be called many times in a row.
                if (totalItemCount - firstVisibilityPosition < countVisibilityItems * 2) {
                    if (FragmentInvite.this.inviteAdapter != null) {
                        FragmentInvite.this.inviteAdapter.loadNewIdsInviteFriends();
                    }
                }


            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh subscriber is built on each start because an RxJava Subscriber stays
        // unsubscribed once onStop has unsubscribed it.
        fragmentEventsPublishSubscriber = getFragmentEventsPublishSubscriber();
        VkSocialManager.getInstance()
                .getFragmentsEventPublishObservable()
                .subscribe(fragmentEventsPublishSubscriber);
    }

    @Override
    public void onStop() {
        // Relies on onStart having run first; otherwise the field is still null.
        fragmentEventsPublishSubscriber.unsubscribe();
        super.onStop();
    }

    @NonNull
    private Subscriber<FragmentEvents> getFragmentEventsPublishSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvents) {
                switch (fragmentEvents) {
                    case OPENED_FRAGMENT_INVITE_FRIENDS:
                        // Guards against the view fields not having been set before an event is
                        // delivered.
                        if (FragmentInvite.this.recycler != null &&
                                FragmentInvite.this.inviteAdapter != null) {
                            FragmentInvite.this.inviteAdapter.updateAll();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void reload() {
        // Reached from the dialog's reload button or from cancelling the dialog.
        inviteAdapter.reloadLastItems();
    }
}
