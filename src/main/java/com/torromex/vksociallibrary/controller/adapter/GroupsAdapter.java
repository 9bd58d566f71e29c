/*
 * Shows one card per VK group id taken from the manager's input: the game's own group first, then
 * any other groups in the order given.
 */
package com.torromex.vksociallibrary.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.view.card.CardGroup;
import com.torromex.vksociallibrary.view.fragment.FragmentGroups;

import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter extends RecyclerView.Adapter<CardGroup> {

    // --------------------------------------------
    // Fields
    // --------------------------------------------
    private List<Long> groupsId = new ArrayList<>();
    private FragmentGroups fragmentGroups;


    public GroupsAdapter(FragmentGroups fragmentGroups){
        this.fragmentGroups = fragmentGroups;

        groupsId.clear();
        // The manager and its input must be set when the adapter is built; the list is fixed from
        // then on, because reload does not read the input again.
        groupsId.add(Long.valueOf(VkSocialManager.getInstance().getVkBaseInput().getIdGameGroup()));
        if (VkSocialManager.getInstance().getVkBaseInput().getOtherGroups()!=null){
            for (int i = 0; i < VkSocialManager.getInstance().getVkBaseInput().getOtherGroups().length; i++) {
                groupsId.add(Long.valueOf(VkSocialManager.getInstance().getVkBaseInput().getOtherGroups()[i]));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public CardGroup onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_group, parent, false);
        return new CardGroup(v);
    }

    @Override
    public void onBindViewHolder(CardGroup holder, int position) {
        // Each bound card gets a reference to this adapter along with the group id it should show.
        holder.setGroupsAdapter(this);
        holder.setGroupId(groupsId.get(position));
    }

    @Override
    public int getItemCount() {
        return groupsId.size();
    }

    /**
     * Rebinds every card with the same ids, so each card is given its group id again.
     */
    public void reload() {
        notifyDataSetChanged();
    }

    /**
     * Forwards a network failure to the owning groups fragment.
     */
    public void processProblemInternet(){
        fragmentGroups.processProblemInternet();
    }
}
