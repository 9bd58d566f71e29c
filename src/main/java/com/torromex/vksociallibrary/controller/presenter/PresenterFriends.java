/*
 * Connects the friends screen to the model. On creation it passes the invite reward from the base
 * input to the fragment, and on start it asks the VK request helper for friends using the app and
 * shows their count. It also subscribes to the shared fragment event stream, turning events not
 * yet opened into calls that open the invite or in-app friends screens, report the opened screen,
 * or set the count. onStop releases that subscription, so it needs onStart to have run first.
 */
package com.torromex.vksociallibrary.controller.presenter;

import android.support.annotation.NonNull;
import android.util.Log;

import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.interfaces.ViewPresenterAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.torromex.vksociallibrary.view.fragment.FragmentFriends;
import com.vk.sdk.api.VKError;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

/**
 * This presenter for FragmentFriends
 * Marshals the data between the model and fragment
 */
public class PresenterFriends extends ViewPresenterAdapter{
    private static final String LOG_TAG = PresenterFriends.class.getSimpleName();

    private FragmentFriends fragmentFriends;

    /**
     * Created anew on each onStart and unsubscribed in onStop.
     */
    private Subscriber<FragmentEvents> fragmentEventsSubscriber;


    public PresenterFriends(FragmentFriends fragmentFriends){
        this.fragmentFriends = fragmentFriends;
        this.fragmentFriends.setMoneyForInviteFriend(VkSocialManager.getInstance().getVkBaseInput().getMoneyForInviteFriend());
    }

    @Override
    public void onStart() {

        VkRequestHelper.getInstance().getFriendsInApp(new CallbackVkResponse<Long[]>() {
            @Override
            public void onComplete(Long[] callbackObject) {
                // The count is the number of ids returned; on error the shown count is left as it
                // was and the failure is only logged.
                fragmentFriends.setCountFriendsInGame(callbackObject.length);
            }

            @Override
            public void onError(VKError error) {
                Log.e(LOG_TAG, "fail load usersIdInApp");
            }
        });

        fragmentEventsSubscriber = getFragmentEventsSubscriber();

        // A fresh subscriber is made on each start because an RxJava subscriber that has been
        // unsubscribed receives nothing more.
        VkSocialManager.getInstance().getFragmentsEventObservable().subscribe(fragmentEventsSubscriber);


    }

    @Override
    public void onStop() {
        fragmentEventsSubscriber.unsubscribe();
    }

    @NonNull
    private Subscriber<FragmentEvents> getFragmentEventsSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvents) {
                // Any event whose isOpened reports true is ignored; each handled case calls open
                // on the event before acting on it.
                if (!fragmentEvents.isOpened()) {

                    switch (fragmentEvents){
                        case OPEN_FRAGMENT_INVITE:
                            fragmentEvents.open();
                            fragmentFriends.openFragmentInvite();
                            break;
                        case OPEN_FRAGMENT_FRIENDS_IN_APP:
                            fragmentEvents.open();
                            fragmentFriends.openFragmentFriendsInApp();
                            break;
                        case OPENED_FRAGMENT_FRIENDS:
                            fragmentEvents.open();
                            fragmentFriends.sendInfoOpenedFragmentNumber();
                            break;
                        case COUNT_FRIEND_IN_APP:
                            fragmentEvents.open();
                            // This event carries the count as a Long payload.
                            Long count = (Long) fragmentEvents.getObject();
                            fragmentFriends.setCountFriendsInGame(count);
                        default: break;
                    }

                }
            }
        });
    }
}
