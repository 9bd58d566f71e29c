/*
 * Keeps the general screen's button row in step with which child screen is open and shows invite
 * notifications, driven by the shared fragment publish stream. onStart subscribes a fresh
 * subscriber and onStop unsubscribes it, so onStop needs a prior onStart.
 */
package com.torromex.vksociallibrary.controller.presenter;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.interfaces.ViewPresenterAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.view.fragment.FragmentGeneral;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

/**
 * This presenter for FragmentGeneral
 * Marshals the data between the model and fragment
 */
public class PresenterGeneral extends ViewPresenterAdapter{
    private static final String LOG_TAG = PresenterGeneral.class.getSimpleName();
    private FragmentGeneral fragmentGeneral;
    /**
     * Set in onStart; onStop dereferences it.
     */
    private Subscriber<FragmentEvents> fragmentEventsPublishSubscriber;

    public PresenterGeneral(FragmentGeneral fragmentGeneral){
        this.fragmentGeneral = fragmentGeneral;
    }

    @Override
    public void onStart() {

        fragmentEventsPublishSubscriber = getFragmentEventsPublishSubscriber();

        VkSocialManager.getInstance().getFragmentsEventPublishObservable().subscribe(fragmentEventsPublishSubscriber);

    }

    @Override
    public void onStop() {
        fragmentEventsPublishSubscriber.unsubscribe();
    }

    @NonNull
    private Subscriber<FragmentEvents> getFragmentEventsPublishSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvents) {
                // Unlike the friends presenter, events are not checked or marked as opened here,
                // so every delivery is acted on. Each opened screen maps to a button index: invite
                // 0, in-app friends 1, settings 2.
                switch (fragmentEvents){
                    case OPENED_FRAGMENT_INVITE_FRIENDS:
                        fragmentGeneral.selectButtonFragments(0);
                        break;

                    case OPENED_FRAGMENT_FRIENDS_IN_APP:
                        fragmentGeneral.selectButtonFragments(1);
                        break;

                    case OPENED_FRAGMENT_SETTINGS:
                        fragmentGeneral.selectButtonFragments(2);
                        break;
                    case SHOW_NOTIFICATION:
                        // The payload is cast to a flag and text pair, whose two parts go to the
                        // notification as separate arguments.
                        Pair<Boolean, String> object = (Pair<Boolean, String>) fragmentEvents.getObject();
                        fragmentGeneral.showInviteNotification(object.first, object.second);
                        break;
                    // Events not listed above are ignored.
                    default: break;
                }



            }
        });
    }
}
