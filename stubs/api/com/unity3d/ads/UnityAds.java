// Stand-in for the Unity Ads SDK (no registry serves it): an ad service that is ready once
// initialized and "plays" an ad at once: the listener hears that it started, then finished COMPLETED.
// Tests may take its ad away (setReady(false)), as when none could be loaded.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }

    private static final String TAG = "UnityAds";
    private static final String PLACEMENT = "video";
    private static IUnityAdsListener listener;
    private static boolean ready;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
        ready = true;
        Log.i(TAG, "initialized for game " + gameId);
        adsListener.onUnityAdsReady(PLACEMENT);
    }

    public static boolean isReady() {
        return listener != null && ready;
    }

    /** For tests only: whether an ad is loaded and can be shown. */
    public static void setReady(boolean loaded) {
        ready = loaded;
    }

    public static void show(Activity activity) {
        if (listener == null) {
            return;
        }
        IUnityAdsListener current = listener;
        activity.runOnUiThread(() -> {
            Log.i(TAG, "ad shown");
            current.onUnityAdsStart(PLACEMENT);
            current.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
        });
    }
}
