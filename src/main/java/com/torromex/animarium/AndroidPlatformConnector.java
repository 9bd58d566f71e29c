/*
 * Connects the shared game code to Android: it shows the exit confirmation dialog on the UI
 * thread, launches another app by URL scheme or falls back to its store page, composes a support
 * email carrying app and OS versions, and creates a single Google Play purchase resolver on
 * demand. The hosting activity must forward onActivityResult here so both the purchase resolver
 * and the VK social wrapper receive results. It must also call destroy on shutdown so the
 * main-screen events, the game manager and the resolver are released. The activity passed to the
 * constructor is used by every operation.
 */
package com.torromex.animarium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.badlogic.gdx.Gdx;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.controller.PlatformConnector;
import com.torromex.animarium.model.events.FabricAnswerEvent;
import com.torromex.animarium.model.shop.purchase.IPlatformObserver;
import com.torromex.animarium.model.shop.purchase.IPurchaseResolverDataSupplier;
import com.torromex.animarium.model.shop.purchase.PurchasePlatformResolver;
import com.torromex.animarium.model.social.VKSocialWrapper;
import com.torromex.animarium.social.VkAndroidSocialWrapper;
import com.torromex.animarium.view.ExitStrings;
import com.torromex.animarium.view.controllers.MainScreenEvents;

import java.util.List;

public class AndroidPlatformConnector implements PlatformConnector {

    private static final String TAG = AndroidPlatformConnector.class.getSimpleName();
    private Activity activity;

    private AndroidGooglePlayPurchaseResolver resolver;
    private ExitStrings exitStrings;

    /**
     * Built once and reused by exit; it reads exitStrings when it runs, not when it is created, so
     * the dialog shows whatever exit stored last. Yes quits through libGDX; No only closes the
     * dialog.
     */
    private Runnable openDialogInUi = () -> new AlertDialog.Builder(activity)
            .setTitle(exitStrings.title)
            .setMessage(exitStrings.message)
            .setPositiveButton(exitStrings.yesString, (dialogInterface, i) -> Gdx.app.exit())
            .setNegativeButton(exitStrings.noString, (dialogInterface, i) -> {})
            .create()
            .show();

    public AndroidPlatformConnector(Activity activity) {
        this.activity = activity;
        // The social wrapper field is declared further down; creating it here means
        // onActivityResult and getVkSocialWrapper never see it null.
        socialWrapper = new VkAndroidSocialWrapper(activity);
        MainScreenEvents.init();
    }

    @Override
    public String getAppVersion() {
        return null;
    }

    @Override
    public String getDeviceInfo() {
        return null;
    }

    @Override
    public void exit(ExitStrings strings) {
        if (strings != this.exitStrings) {
            this.exitStrings = strings;
        }

        // Android dialogs must be created on the UI thread, so the stored runnable is posted there
        // instead of running on the caller's thread.
        activity.runOnUiThread(openDialogInUi);
    }

    @Override
    public void openApp(String appId, String urlScheme) {
        // The store page opens only when the URL scheme is null or no installed activity can
        // handle it.
        if(!tryOpenByUrlScheme(urlScheme)) {
            openStore(appId);
        }
    }

    private boolean tryOpenByUrlScheme(String urlScheme) {
        if (urlScheme != null) {
            Gdx.app.log(TAG, urlScheme);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlScheme));

            // The view intent is only used to find a matching activity; the first match's package
            // and class are then started with a fresh MAIN/LAUNCHER intent, so the target app
            // opens at that activity without receiving the URL as data.
            final List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
            if(!resInfo.isEmpty()) {
                ActivityInfo activityInfo = resInfo.get(0).activityInfo;
                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK starts the other app in its own task, and RESET_TASK_IF_NEEDED returns
                // an existing task of that app to its root state.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                mainIntent.setComponent(name);
                activity.startActivity(mainIntent);

                return true;
            }
        }

        return false;
    }

    private void openStore(String appId) {
        try {
            // The market scheme opens the Play Store app; if nothing handles it, the
            // ActivityNotFoundException switches to the web page, and a failure there is not
            // caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    @Override
    public String blackBearsAppsLink() {
        // A blackbears.appsLink JVM system property, when set, overrides the built-in default.
        return System.getProperty("blackbears.appsLink", "http://promos.example/json/PROMO_LIST_ID");
    }


    @Override
    public PurchasePlatformResolver generatePurchaseResolver(IPurchaseResolverDataSupplier dataSupplier, IPlatformObserver observer) {

        // Only the first call creates the resolver; later calls return that same one and ignore
        // their own dataSupplier and observer.
        if (resolver == null) {
            resolver = new AndroidGooglePlayPurchaseResolver(dataSupplier, observer, activity);
        }
        return resolver;
    }

    /**
     * Package-private so the hosting activity can forward results; the resolver is skipped until
     * generatePurchaseResolver has created it.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (resolver != null) {
            resolver.onActivityResult(requestCode, resultCode, data);
        }

        socialWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sendEmail(String addressTo, String subject, String message) {
        PackageInfo pInfo;
        try {
            // Reading the app's own package info supplies versionName for the body; if the lookup
            // fails, no email is started and nothing is reported.
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String body = String.format("App version: %s\nAndroid version: %s", pInfo.versionName, Build.VERSION.RELEASE);

            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the
            // recipient goes into EXTRA_EMAIL as a one-element array.
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{addressTo});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);

            activity.startActivity(Intent.createChooser(emailIntent, "Send Email"));
        } catch (PackageManager.NameNotFoundException ignored) {}
    }

    @Override
    public void sendAnswersEvent(FabricAnswerEvent.Type type, String label) {
    }

    ////// social wrapper
    private VkAndroidSocialWrapper socialWrapper;

    @Override
    public VKSocialWrapper getVkSocialWrapper() {
        return socialWrapper;
    }

    @Override
    public void destroy() {
        // Releases the MainScreenEvents singleton initialised in the constructor and the game
        // manager, then the resolver only if one was created.
        MainScreenEvents.instance().dispose();
        GameManager.getInstance().dispose();
        if (resolver != null) {
            resolver.onDestroy();
        }
    }
}
