/*
 * Hosts a two-page pager for the friends section, with the invite list on page 0 and the friends
 * already in the app on page 1. Above the pager it shows the count of friends in the game and the
 * invite reward. A PresenterFriends is created on the first onStart, given this fragment, and
 * forwarded every onStart and onStop. Each page change publishes which page is now open, and
 * FragmentFriendsInApp listens for that to refresh itself.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.FriendsFragmentAdapter;
import com.torromex.vksociallibrary.controller.presenter.PresenterFriends;
import com.torromex.vksociallibrary.model.VkBaseInput;
import com.torromex.vksociallibrary.model.VkSocialManager;

import java.text.DecimalFormat;

public class FragmentFriends extends Fragment {

    private static final String LOG_TAG = FragmentFriends.class.getSimpleName();

    private TextView textCountFriendsInGame;
    private TextView textInfoAboutFriendsInGame;
    private ViewPager viewPager;

    private FriendsFragmentAdapter friendsFragmentAdapter;

    private PresenterFriends presenterFriends;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vk_info, container, false);

        textCountFriendsInGame = (TextView) view.findViewById(R.id.count_friends_in_game);
        textInfoAboutFriendsInGame = (TextView) view.findViewById(R.id.info_about_friends_in_game);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        friendsFragmentAdapter = new FriendsFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(friendsFragmentAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Publishing on every selection lets the newly visible page react, for example the
                // in-app friends list refreshing itself.
                sendInfoOpenedFragmentNumber();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        return view;
    }

    public void openFragmentInvite() {
        viewPager.setCurrentItem(0);
    }

    public void openFragmentFriendsInApp() {
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Created once and kept across stop and start, so the same presenter instance sees every
        // onStart and onStop pair.
        if(presenterFriends == null) {
            presenterFriends = new PresenterFriends(this);
        }
        presenterFriends.onStart();
    }

    @Override
    public void onStop() {
        presenterFriends.onStop();
        super.onStop();
    }

    public void setCountFriendsInGame(long count) {
        // isAdded guards the resource lookups, because getString fails while the fragment is
        // detached; a call that arrives then is dropped. The count is cast to int to pick the
        // plural form.
        if(isAdded()) {
            textCountFriendsInGame.setText(getString(R.string.count_friends_in_game, count,
                    viewPager.getContext().getResources().getQuantityString(R.plurals.friend,
                            (int) count)));
        }
    }

    /**
     * Builds the invite reward text from three parts: the amount formatted with at most two
     * decimals, the currency plural for that amount, and the currency plural for a large amount.
     * For example, 2.5 gold formats as "2.5" and picks the plural form for 2, because the amount
     * is truncated to int.
     */
    public void setMoneyForInviteFriend(double countCoins) {
        DecimalFormat format = new DecimalFormat("#.##");
        int moneyRes = 0;
        VkBaseInput.TypeMoney typeMoney = VkSocialManager.getInstance().getVkBaseInput().getTypeMoney();

        // Maps the configured currency type to its plural resource.
        switch (typeMoney) {
            case GOLD:
                moneyRes = R.plurals.gold;
                break;
            case CRYSTALS:
                moneyRes = R.plurals.crystal;
                break;
            case STARS:
                moneyRes = R.plurals.star;
                break;
            case DRUGS:
                moneyRes = R.plurals.drug;
                break;
        }

        String moneyName = viewPager.getContext().getResources().
                getQuantityString(moneyRes, (int) countCoins);
        // Quantity 100 fetches the form used for many units, whatever the actual amount is.
        String manyMoneyName = viewPager.getContext().getResources().
                getQuantityString(moneyRes, 100);
        textInfoAboutFriendsInGame.setText(getString(R.string.info_about_friend_in_game,
                format.format(countCoins), moneyName, manyMoneyName));
    }

    public void sendInfoOpenedFragmentNumber() {
        // Page 0 maps to the invite event and any other page to the friends-in-app event. The
        // manager null check lets this run when no manager exists, in which case nothing is
        // published.
        FragmentEvents event = viewPager.getCurrentItem() == 0 ?
                FragmentEvents.OPENED_FRAGMENT_INVITE_FRIENDS :
                FragmentEvents.OPENED_FRAGMENT_FRIENDS_IN_APP;
        if (VkSocialManager.getInstance() != null) {
            VkSocialManager.getInstance().sendFragmentEventPublish(event);
        }
    }
}
