/*
 * Top-level screen with a close button, three tab buttons and a two-page pager: page 0 holds the
 * friends section and page 1 holds settings. The invite and friends buttons both show page 0 and
 * then send an event naming which friends subpage to open, while the settings button shows page 1.
 * Page changes are reported to the manager. A PresenterGeneral created on the first onStart
 * receives every onStart and onStop. showInviteNotification slides a notification bar down over
 * the top bar and back up.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.GeneralFragmentAdapter;
import com.torromex.vksociallibrary.controller.presenter.PresenterGeneral;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.view.ButtonFragmentView;
import com.torromex.vksociallibrary.view.NotificationBar;

public class FragmentGeneral extends Fragment {

    private static final String LOG_TAG = FragmentGeneral.class.getSimpleName();

    private ViewPager pagerFragment;

    private ButtonFragmentView buttonFragmentView0;
    private ButtonFragmentView buttonFragmentView1;
    private ButtonFragmentView buttonFragmentView2;

    private NotificationBar notificationBar;
    private RelativeLayout topBarLayout;

    /**
     * Kept so a running notification animation can be stopped when a new one starts.
     */
    private AnimatorSet animatorSetNotificationBar;
    private ObjectAnimator yShiftFrom;
    private ObjectAnimator yShiftTo;

    private GeneralFragmentAdapter generalFragmentAdapter;

    private PresenterGeneral presenterGeneral;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general, container, false);

        pagerFragment = (ViewPager) view.findViewById(R.id.pager_fragment);
        buttonFragmentView0 = (ButtonFragmentView) view.findViewById(R.id.button_fragment_0);
        buttonFragmentView1 = (ButtonFragmentView) view.findViewById(R.id.button_fragment_1);
        buttonFragmentView2 = (ButtonFragmentView) view.findViewById(R.id.button_fragment_2);

        buttonFragmentView0.setText(getString(R.string.invite));
        buttonFragmentView0.setImageId(R.drawable.invite);
        buttonFragmentView1.setText(getString(R.string.friends));
        buttonFragmentView1.setImageId(R.drawable.friends);
        buttonFragmentView2.setText(getString(R.string.settings));
        buttonFragmentView2.setImageId(R.drawable.setting);

        // Invite and friends both land on pager page 0; the event sent afterwards tells the
        // friends section which of its pages to show.
        buttonFragmentView0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerFragment.setCurrentItem(0);
                VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.OPEN_FRAGMENT_INVITE.
                        setObjects(null, false));
            }
        });

        buttonFragmentView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerFragment.setCurrentItem(0);
                VkSocialManager.getInstance().sendFragmentEvent(
                        FragmentEvents.OPEN_FRAGMENT_FRIENDS_IN_APP.setObjects(null, false));
            }
        });

        buttonFragmentView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings is the pager's page 1; no event is sent here, because the page change
                // listener reports it.
                pagerFragment.setCurrentItem(1);
            }
        });

        generalFragmentAdapter = new GeneralFragmentAdapter(getChildFragmentManager());
        pagerFragment.setAdapter(generalFragmentAdapter);
        pagerFragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    VkSocialManager.getInstance().
                            sendFragmentEventPublish(FragmentEvents.OPENED_FRAGMENT_SETTINGS);
                } else {
                    VkSocialManager.getInstance().sendFragmentEvent(
                            FragmentEvents.OPENED_FRAGMENT_FRIENDS.setObjects(null, false));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // Marks the invite button selected to match the pager's starting page 0.
        selectButtonFragments(0);

        RelativeLayout buttonClose = (RelativeLayout) view.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VkSocialManager.getInstance().sendFragmentEvent(
                        FragmentEvents.CLOSE_VK_BASE.setObjects(null, false));
            }
        });

        notificationBar = (NotificationBar) view.findViewById(R.id.notification_bar);
        topBarLayout = (RelativeLayout) view.findViewById(R.id.top_bar_layout);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Created once and reused across stop and start, so one presenter sees every onStart and
        // onStop pair.
        if (presenterGeneral == null) {
            presenterGeneral = new PresenterGeneral(this);
        }
        presenterGeneral.onStart();
    }

    @Override
    public void onStop() {
        presenterGeneral.onStop();
        super.onStop();
    }

    /**
     * Selects the one button whose index equals position and deselects the other two; a value
     * outside 0 to 2 leaves all three deselected.
     */
    public void selectButtonFragments(int position) {
        buttonFragmentView0.select(position == 0);
        buttonFragmentView1.select(position == 1);
        buttonFragmentView2.select(position == 2);
    }

    public void showInviteNotification(boolean success, String text) {
        // Cancel and then end stops a running slide, so the new notification restarts from the top
        // instead of two animations mixing on the same view.
        if (animatorSetNotificationBar != null) {
            animatorSetNotificationBar.cancel();
            animatorSetNotificationBar.end();
        }

        notificationBar.setState(success, text);

        // The bar starts one top-bar height above the top bar's y and slides to the top bar's y.
        // For example, with the top bar at y 0 and 120 px tall, it moves from -120 to 0.
        float yStart = topBarLayout.getY() - topBarLayout.getHeight();
        float yEnd = topBarLayout.getY();
        yShiftTo = ObjectAnimator.ofFloat(notificationBar, "y", yStart, yEnd)
                .setDuration(400);
        yShiftFrom = ObjectAnimator.ofFloat(notificationBar, "y", yEnd, yStart)
                .setDuration(400);
        // The down slide takes 400 ms; after the 800 ms start delay, the up slide takes another
        // 400 ms. The bar therefore rests in place for 800 ms, and the whole sequence takes 1600
        // ms.
        yShiftFrom.setStartDelay(800);

        animatorSetNotificationBar = new AnimatorSet();
        animatorSetNotificationBar.play(yShiftTo);
        animatorSetNotificationBar.play(yShiftFrom).after(yShiftTo);
        animatorSetNotificationBar.start();
    }
}
