/*
 * Hosts the VK screens in one container: it shows a login fragment, or the general fragment once
 * the VK SDK reports a session, and it swaps fragments in reply to FragmentEvents arriving on the
 * manager's observable. The activity listens only between onStart and onStop. A login started from
 * an event comes back through onActivityResult, which may first join a pending group and then
 * picks the next fragment from the current one and the session state. currentFragment records what
 * is shown, so a repeated request for the same fragment class is ignored.
 */
package com.torromex.vksociallibrary.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.ImageView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.torromex.vksociallibrary.view.fragment.FragmentGeneral;
import com.torromex.vksociallibrary.view.fragment.FragmentGroups;
import com.torromex.vksociallibrary.view.fragment.FragmentLogIn;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

public class VkSocialActivity extends FragmentActivity {

    // --------------------------------------------
    // Constants
    // --------------------------------------------

    private static final String VK_PERMISSIONS = "groups, friends, wall, photos";
    private static final String LOG_TAG = VkSocialActivity.class.getSimpleName();

    // --------------------------------------------
    // Views
    // --------------------------------------------

    private ImageView imageWelcome;

    // --------------------------------------------
    // Fields
    // --------------------------------------------

    private Fragment currentFragment;
    /**
     * Set by a JOIN_GROUP_WITHOUT_LOG_IN event and cleared once the join request completes or
     * fails during login handling.
     */
    private Long joinGroupId; // group for join without log in
    private Subscriber<FragmentEvents> fragmentEventsSubscriber;

    // --------------------------------------------
    // Activity lifecycle
    // --------------------------------------------

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a manager or its input the screen cannot be configured, so the manager is
        // initialised and the activity finishes before any layout is set.
        if (VkSocialManager.getInstance() == null || VkSocialManager.getInstance().getVkBaseInput() == null) {
            Log.d(LOG_TAG, "finish vk base");
            VkSocialManager.init(getApplicationContext());
            finish();
        }else {
            setContentView(R.layout.activity_vk_social);

            imageWelcome = (ImageView) findViewById(R.id.image_welcome);
            // The input flag chooses between filling the view (CENTER_CROP) and fitting the whole
            // image inside it (CENTER_INSIDE).
            imageWelcome.setScaleType(VkSocialManager.getInstance().getVkBaseInput().getCropBackgroundImage() ?
                    ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE);

            // getIdentifier returns 0 when the hosting app defines no drawable named vk_welcome;
            // in that case the image from the layout stays.
            int imageWelcomeId = getResources().getIdentifier("vk_welcome", "drawable", getPackageName());
            if (imageWelcomeId != 0)
                imageWelcome.setImageResource(imageWelcomeId);

            setContentFragment(new FragmentLogIn());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new subscriber is made on each start, paired with the unsubscribe in onStop.
        fragmentEventsSubscriber  = getFragmentEventsSubscriber();
        VkSocialManager.getInstance().getFragmentsEventObservable().subscribe(fragmentEventsSubscriber);
    }

    @Override
    protected void onStop() {
        if (fragmentEventsSubscriber!=null){
            fragmentEventsSubscriber.unsubscribe();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // --------------------------------------------
    // Public methods
    // --------------------------------------------

    public void setContentFragment(Fragment fragment){
        // When the shown fragment has the same class, nothing is replaced and the passed instance
        // is dropped; a login request while VK already has a session is redirected to
        // FragmentGeneral.
        if(currentFragment == null || currentFragment.getClass()!=fragment.getClass()){

            if (fragment instanceof FragmentLogIn && VKSdk.isLoggedIn()) {
                setContentFragment(new FragmentGeneral());
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.vk_content_container, fragment);
                // commitAllowingStateLoss lets the swap go through even when it runs after the
                // activity's state has been saved, for example from an event or a login callback.
                fragmentTransaction.commitAllowingStateLoss();
                currentFragment = fragment;
            }
        }
    }

    // --------------------------------------------
    // Private methods
    // --------------------------------------------

    private void logIn() {
        // Starts the VK login screen only when no session exists; its result comes back in
        // onActivityResult.
        if(!VKSdk.isLoggedIn())
            VKSdk.login(this, VK_PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk processes the login result and calls back; super.onActivityResult is still reached
        // afterwards in every case.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                Log.d(LOG_TAG, "vk login success");
                VkSocialManager.getInstance().getVkStatisticManager().setBonusLogIn();
                // A pending group join is sent before the screen is refreshed, and joinGroupId is
                // cleared on both outcomes, so the join is tried once.
                if (VKSdk.isLoggedIn() && joinGroupId != null) {
                    VkRequestHelper.getInstance().joinInGroup(joinGroupId, new CallbackVkResponse<Integer>() {
                        @Override
                        public void onComplete(Integer callbackObject) {
                            VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(joinGroupId);
                            joinGroupId = null;
                            processLogInOnResult();
                        }

                        @Override
                        public void onError(VKError error) {
                            joinGroupId = null;
                            processLogInOnResult();
                        }
                    });
                } else {
                    processLogInOnResult();
                }
            }

            @Override
            public void onError(VKError error) {
                // On a failed login no fragment changes and any pending group id is kept.
                Log.e(LOG_TAG, "vk login fail");
            }
        }));
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void processLogInOnResult() {
        // The groups screen stays and reloads its data; anywhere else the screen follows the
        // session: the login fragment without one, the general fragment with one.
        if (currentFragment instanceof FragmentGroups) {
            ((FragmentGroups) currentFragment).reloadGroupInfo();
        } else if(!VKSdk.isLoggedIn()){
            setContentFragment(new FragmentLogIn());
        } else{
            setContentFragment(new FragmentGeneral());
        }
    }

    @NonNull
    private Subscriber<FragmentEvents> getFragmentEventsSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvents) {

                // An event whose opened flag is already true has been handled and is ignored; each
                // case sets the flag before acting, so a repeat delivery of the same constant does
                // nothing until a sender calls setObjects again.
                if(!fragmentEvents.isOpened()){
                    switch (fragmentEvents){
                        case OPEN_FRAGMENT_GROUPS:
                            fragmentEvents.open();
                            setContentFragment(new FragmentGroups());
                            break;
                        case LOG_IN:
                            fragmentEvents.open();
                            logIn();
                            break;
                        case JOIN_GROUP_WITHOUT_LOG_IN:
                            fragmentEvents.open();
                            // The payload must be a Long group id here; any other type throws
                            // ClassCastException.
                            joinGroupId = (Long) fragmentEvents.getObject();
                            logIn();
                            break;
                        case OPEN_LINK:
                            fragmentEvents.open();
                            // The payload must be a String link for Uri.parse.
                            openActivityByLink((String)fragmentEvents.getObject());
                            break;
                        case CLOSE_VK_BASE:
                            fragmentEvents.open();
                            // Goes through the back handling below, which closes the activity
                            // unless the groups screen is shown.
                            onBackPressed();
                            break;
                        case LOG_OUT:
                            fragmentEvents.open();
                            // The session is ended first so that the login fragment is not
                            // redirected back to FragmentGeneral.
                            VKSdk.logout();
                            setContentFragment(new FragmentLogIn());
                            break;
                        // Other events, such as SHOW_NOTIFICATION or COUNT_FRIEND_IN_APP, are not
                        // handled by this activity and keep their flag unchanged.
                        default:break;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back from the groups screen returns to the login or general screen instead of leaving;
        // from any other screen the activity finishes with RESULT_OK and an empty intent.
        if(currentFragment instanceof FragmentGroups){
            setContentFragment(new FragmentLogIn());
        }else {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    private void openActivityByLink(String link) {
        Uri address = Uri.parse(link);
        Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, address);
        // Throws ActivityNotFoundException when no installed app can handle the link.
        startActivity(openLinkIntent);
    }
}
