/*
 * Lists the group ids shown on the settings screen, one card each, reading them from the shared VK
 * base input. updateAll fills the list once: the game group first, then any other groups, then a
 * trailing null entry. It redraws the list at most once every 3000 ms, and processProblemInternet
 * clears that throttle and passes the failure on to the fragment.
 */
package com.torromex.vksociallibrary.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.view.card.CardSettings;
import com.torromex.vksociallibrary.view.fragment.FragmentSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter for fragmentSettings.
 * Stores IdGroup Item
 */
public class SettingsAdapter extends RecyclerView.Adapter<CardSettings> {

    private static final String LOG_TAG = SettingsAdapter.class.getSimpleName();


    private static final long TIME_BETWEEN_UPDATE = 3000;
    private long timeLastUpdate;


    /**
     * Game group id, other group ids in order, then one null entry; empty until the first
     * updateAll.
     */
    private List<Long> items;

    private FragmentSettings fragmentSettings;

    public SettingsAdapter(FragmentSettings fragmentSettings){
        items = new ArrayList<>();
        this.fragmentSettings = fragmentSettings;
    }




    @Override
    public CardSettings onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_settings, parent, false);
        return new CardSettings(v);
    }

    @Override
    public void onBindViewHolder(CardSettings holder, int position) {
        holder.setSettingsAdapter(this);

        Long id = items.get(position);
        // The trailing null entry binds with a null id; every other entry binds with its group id.
        if (id == null){
            holder.setIdGroup(null);
        }else{
            holder.setIdGroup(items.get(position));
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }




    public void updateAll() {
        // Filled only while empty, so later calls keep the same entries. Example: one other group
        // gives game id, other id, null, which makes three cards.
        if (items.isEmpty()){
            items.add(VkSocialManager.getInstance().getVkBaseInput().getIdGameGroup());

            if (VkSocialManager.getInstance().getVkBaseInput().getOtherGroups() != null){
                for (int i = 0; i < VkSocialManager.getInstance().getVkBaseInput().getOtherGroups().length; i++){
                    items.add(VkSocialManager.getInstance().getVkBaseInput().getOtherGroups()[i]);
                }
            }

            items.add(null);
        }

        // Strict greater-than: a call exactly 3000 ms after the last redraw is skipped.
        if (System.currentTimeMillis() - timeLastUpdate > TIME_BETWEEN_UPDATE){
            timeLastUpdate = System.currentTimeMillis();
            notifyDataSetChanged();
        }

    }

    public void processProblemInternet(){
        // Resetting the timestamp lets the next updateAll redraw at once.
        timeLastUpdate = 0;
        fragmentSettings.processProblemInternet();
    }




}
