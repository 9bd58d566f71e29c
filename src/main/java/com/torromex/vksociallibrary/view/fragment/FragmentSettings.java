/*
 * Shows the VK settings as a list drawn by a SettingsAdapter. It uses the same lifecycle pattern
 * as the invite screen: subscribe to the manager's fragment events in onStart, unsubscribe in
 * onStop, and redraw everything with updateAll when OPENED_FRAGMENT_SETTINGS arrives. A retry from
 * the inherited internet-problem dialog also calls updateAll, so a reload simply redraws the whole
 * list.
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
import com.torromex.vksociallibrary.controller.adapter.SettingsAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

/**
 * Фрагмент для отображения окна настроек VK
 */
public class FragmentSettings extends FragmentWithDialogInternet {
    private static final String LOG_TAG = FragmentSettings.class.getSimpleName();

    private RecyclerView recycler;
    private SettingsAdapter settingsAdapter;
    private Subscriber<FragmentEvents> fragmentEventsPublishSubscriber;

    public FragmentSettings() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        this.settingsAdapter = new SettingsAdapter(this);
        this.recycler = (RecyclerView) view.findViewById(R.id.recycler);
        this.recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));
        this.recycler.setAdapter(settingsAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new subscriber is needed on each start because the one from the previous start was
        // unsubscribed in onStop.
        fragmentEventsPublishSubscriber = getFragmentEventsPublishSubscriber();
        VkSocialManager.getInstance()
                .getFragmentsEventPublishObservable()
                .subscribe(fragmentEventsPublishSubscriber);
    }

    @Override
    public void onStop() {
        // Assumes onStart ran before; the field is null until then.
        fragmentEventsPublishSubscriber.unsubscribe();
        super.onStop();
    }

    @NonNull
    private Subscriber<FragmentEvents> getFragmentEventsPublishSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvents) {
                switch (fragmentEvents) {
                    case OPENED_FRAGMENT_SETTINGS:
                        // The event can only be acted on once onCreateView has set up both the
                        // list and its adapter.
                        if (FragmentSettings.this.recycler != null
                                && FragmentSettings.this.settingsAdapter != null) {
                            FragmentSettings.this.settingsAdapter.updateAll();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void reload() {
        // Unlike the event path, this has no null check, so it expects onCreateView to have run.
        settingsAdapter.updateAll();
    }
}
