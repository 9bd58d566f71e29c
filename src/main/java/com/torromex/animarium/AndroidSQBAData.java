/*
 * Supplies app and device identification for SqbaData consumers by reading the app's resources,
 * secure settings, package info and build constants through the stored Context.
 */
package com.torromex.animarium;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.torromex.animarium.controller.SqbaData;

class AndroidSQBAData implements SqbaData {

    private Context context;

    AndroidSQBAData(Context context) {
        this.context = context;
    }

    @Override
    public String getAppName() {
        return context.getResources().getString(R.string.app_name);
    }

    @Override
    public String getUDID() {
        // Returns the device's ANDROID_ID from secure settings.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getAppVersion() {
        // Stays null if the package lookup fails; the stack trace is printed and null is returned
        // to the caller.
        String version = null;

        try {
            version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    @Override
    public String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it (case-sensitive):
        // manufacturer "Acme" with model "Acme One" gives "ACME ONE", while model "One" gives
        // "ACME One".
        return model.startsWith(manufacturer) ?
                model.toUpperCase() : String.format("%s %s", manufacturer.toUpperCase(), model);
    }
}
