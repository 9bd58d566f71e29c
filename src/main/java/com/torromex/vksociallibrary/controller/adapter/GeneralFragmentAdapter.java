package com.torromex.vksociallibrary.controller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torromex.vksociallibrary.view.fragment.FragmentFriends;
import com.torromex.vksociallibrary.view.fragment.FragmentSettings;

/**
 * Two pages of FragmentGeneral: position 0 is friends (invites and friends in the app) and
 * position 1 is settings.
 */
public class GeneralFragmentAdapter extends FragmentStatePagerAdapter {

    private static final int SLIDE_COUNT = 2;

    public GeneralFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new FragmentFriends() : new FragmentSettings();
    }

    @Override
    public int getCount() {
        return SLIDE_COUNT;
    }
}
