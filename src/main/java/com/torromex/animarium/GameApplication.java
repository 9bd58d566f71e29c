/*
 * Sets up the process as a multidex-enabled application, then on creation starts Crashlytics
 * through Fabric and initialises the VK social manager with this application.
 */
package com.torromex.animarium;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.torromex.vksociallibrary.model.VkSocialManager;

import io.fabric.sdk.android.Fabric;

public class GameApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        VkSocialManager.init(this);
    }
}
