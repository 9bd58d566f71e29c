/*
 * Shows the list of groups in a vertical RecyclerView backed by GroupsAdapter. Both reload and
 * reloadGroupInfo ask that adapter to reload.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.adapter.GroupsAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;

public class FragmentGroups extends FragmentWithDialogInternet {

    private static final String LOG_TAG = FragmentGroups.class.getSimpleName();

    private RecyclerView recycler;
    private GroupsAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container, false);

        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // The adapter is built only when the manager and its base input exist. Otherwise the
        // hosting activity is finished and the list gets no adapter, and both reload methods rely
        // on the adapter being set.
        if (VkSocialManager.getInstance() != null &&
                VkSocialManager.getInstance().getVkBaseInput() != null) {
            adapter = new GroupsAdapter(this);
            recycler.setAdapter(adapter);
        } else {
            getActivity().finish();
        }
        return view;
    }

    public void reloadGroupInfo() {
        adapter.reload();
    }

    @Override
    public void reload() {
        adapter.reload();
    }

}
