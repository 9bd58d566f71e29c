/*
 * Builds the login screen from the manager's input data: a coin reward, a connect button, a groups
 * button and a "not now" button. Each button only sends an event (LOG_IN, OPEN_FRAGMENT_GROUPS or
 * CLOSE_VK_BASE) through VkSocialManager, so whatever observes that stream decides what happens
 * next. If the manager or its input is missing, the hosting activity is finished and the inflated
 * view is returned with no setup.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.model.VkSocialManager;

import java.text.DecimalFormat;

/**
 * Фрагмент для отображения окна логина
 */
public class FragmentLogIn extends Fragment {
    private static final String LOG_TAG = FragmentLogIn.class.getSimpleName();

    private TextView countCoins;
    private LinearLayout coinsLayout;
    private ImageView imageMoney;


    public FragmentLogIn() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_log_in, container, false);

        countCoins = (TextView) view.findViewById(R.id.count_coins);
        coinsLayout = (LinearLayout) view.findViewById(R.id.coins_layout);
        imageMoney = (ImageView) view.findViewById(R.id.image_money);

        // The early return keeps the code below from calling into a null manager or a null input;
        // the view it returns is inflated but has no listeners or text set.
        if (VkSocialManager.getInstance() == null
                || VkSocialManager.getInstance().getVkBaseInput() == null) {
            getActivity().finish();
            return view;
        }

        // The coin reward block is hidden when the statistic manager reports a past login and
        // shown otherwise.
        coinsLayout.setVisibility(VkSocialManager.getInstance().getVkStatisticManager().isLogInInPast() ? View.GONE : View.VISIBLE);

        RelativeLayout buttonConnect = (RelativeLayout) view.findViewById(R.id.button_connect);
        buttonConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only publishes the event; nothing in this fragment reacts to it directly.
                VkSocialManager.getInstance()
                        .sendFragmentEvent(FragmentEvents.LOG_IN.setObjects(null, false));
            }
        });

        TextView buttonVkGroups = (TextView) view.findViewById(R.id.button_vk_groups);
        buttonVkGroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VkSocialManager.getInstance()
                        .sendFragmentEvent(FragmentEvents.OPEN_FRAGMENT_GROUPS.setObjects(null, false));
            }
        });

        TextView buttonNotNow = (TextView) view.findViewById(R.id.button_not_now);
        buttonNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VkSocialManager.getInstance()
                        .sendFragmentEvent(FragmentEvents.CLOSE_VK_BASE.setObjects(null, false));
            }
        });

        // The reward amount comes from the input data and is formatted with the manager's shared
        // two-scale format, so it matches how amounts are shown elsewhere that use the same
        // formatter.
        DecimalFormat decimalFormat = VkSocialManager.getInstance().getDecimalFormatTwoScale();
        countCoins.setText(decimalFormat.format(VkSocialManager.getInstance().getVkBaseInput().getMoneyForConnect()));
        Common.setImageMoneyInImageView(imageMoney);

        return view;
    }

}
