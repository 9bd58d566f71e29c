/*
 * Supplies the two pages of a friends pager: position 0 is the invite page and position 1 the
 * friends-in-app page, each created anew whenever the pager asks for it.
 */
package com.torromex.vksociallibrary.controller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torromex.vksociallibrary.view.fragment.FragmentFriendsInApp;
import com.torromex.vksociallibrary.view.fragment.FragmentInvite;

import java.util.HashMap;

public class FriendsFragmentAdapter extends FragmentStatePagerAdapter {

    // --------------------------------------------
    // Constants
    // --------------------------------------------
    private static final int SLIDE_COUNT = 2;

    private final static String LOG_TAG = GeneralFragmentAdapter.class.getSimpleName();

    // --------------------------------------------
    // Fields
    // --------------------------------------------
    private HashMap<Integer, Fragment> fragments = new HashMap<>();

    public FriendsFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position){
            case 0:
                fragment = new FragmentInvite();
                break;
            case 1:
                fragment = new FragmentFriendsInApp();
                break;
        }
        // Each created page is recorded by its position, replacing any earlier fragment in that
        // slot; any position other than 0 or 1 would store null, but getCount limits the pager to
        // two pages.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return SLIDE_COUNT;
    }

}
