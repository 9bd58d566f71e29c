/*
 * Holds the library's shared state in one instance that `init` creates once and `getInstance`
 * returns, and `getInstance` gives null until `init` has run. `showActivity` starts
 * `VkSocialActivity` for a result and stores the request code. `onActivityResult` matches that
 * code, then drains the bonus that `VkStatisticManager` has saved. The `VkBaseInput` settings are
 * copied both when stored and when read, so outside edits do not reach the stored copy. Two event
 * streams deliver `FragmentEvents` on the Android main thread.
 */
package com.torromex.vksociallibrary.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.activity.VkSocialActivity;
import com.torromex.vksociallibrary.model.entity.User;
import com.vk.sdk.VKSdk;

import java.text.DecimalFormat;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class VkSocialManager {
    public static final int COUNT_CARD_FOR_LOADING_RECYCLER = 30;
    private static final String LOG_TAG = VkSocialManager.class.getSimpleName();
    private static VkSocialManager instance;
    private static Context context;
    private VkBaseInput vkBaseInput;
    /**
     * Only subscribers present when an event is sent receive it; nothing is replayed to later
     * ones.
     */
    private PublishSubject<FragmentEvents> fragmentsEventPublish = PublishSubject.create();
    /**
     * Replays the most recent event to each new subscriber before passing on later ones.
     */
    private BehaviorSubject<FragmentEvents> fragmentsEvent = BehaviorSubject.create();
    private VkStatisticManager vkStatisticManager;
    private int requestCode;
    private User currentUser;
    private DecimalFormat decimalFormatTwoScale;

    private VkSocialManager(Context context) {
        VKSdk.initialize(context);


        VkSocialManager.context = context;
        // Formats with at most two fraction digits and no trailing zeros, so 3.0 gives "3" and 1.5
        // gives "1.5".
        decimalFormatTwoScale = new DecimalFormat("#.##");
    }

    public void showActivity(Activity activity, int requestCode) {
        // Stored so that `onActivityResult` can tell this library's result apart from other
        // activity results.
        this.requestCode = requestCode;
        VkStatisticManager vkStatisticManager = getVkStatisticManager();
        if (vkStatisticManager == null) {
            activity.finishActivity(requestCode);
            return;
        }
        Intent intent = new Intent(activity, VkSocialActivity.class);
        activity.startActivityForResult(intent, this.requestCode);
    }


    /**
     * Only the first call builds the instance; later calls, even with another context, change
     * nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new VkSocialManager(context);
        }
    }

    /**
     * Replaces the static context but not the one an already created `VkStatisticManager` was
     * built with.
     */
    public static void setContext(Context context) {
        VkSocialManager.context = context;
    }

    public static VkSocialManager getInstance() {
        return instance;
    }

    public void setVkBaseInput(VkBaseInput vkBaseInput) {
        this.vkBaseInput = new VkBaseInput(vkBaseInput);
    }

    public VkBaseInput getVkBaseInput() {
        return vkBaseInput == null ? null : new VkBaseInput(vkBaseInput);
    }

    public VkBaseAnswer onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode != this.requestCode || resultCode != Activity.RESULT_OK)
            return null;
        // `returnBonus` also resets the saved bonus to zero, so a second call for the same result
        // yields 0.
        return new VkBaseAnswer(getVkStatisticManager().returnBonus());
    }


    public void sendFragmentEvent(FragmentEvents event) {
        fragmentsEvent.onNext(event);
    }

    public Observable<FragmentEvents> getFragmentsEventObservable() {

        return fragmentsEvent.observeOn(AndroidSchedulers.mainThread());
    }

    public void sendFragmentEventPublish(FragmentEvents event) {
        fragmentsEventPublish.onNext(event);
    }

    public Observable<FragmentEvents> getFragmentsEventPublishObservable() {
        // Buffers events a slow subscriber cannot yet take, and resubscribes on error instead of
        // ending the stream.
        return fragmentsEventPublish.onBackpressureBuffer().retry().observeOn(AndroidSchedulers.mainThread());
    }

    public Context getContext() {
        return context;
    }

    public VkStatisticManager getVkStatisticManager() {
        if (vkStatisticManager == null)
            vkStatisticManager = new VkStatisticManager(context);
        return vkStatisticManager;
    }

    public DecimalFormat getDecimalFormatTwoScale() {
        return decimalFormatTwoScale;
    }

    public void setCurrentUser(User user) {
        currentUser = user;
    }

    public User getCurrentUser() {
        // Null stays null; otherwise a copy is made through `User`'s copy constructor.
        return currentUser == null ? currentUser : new User(currentUser);
    }

}
