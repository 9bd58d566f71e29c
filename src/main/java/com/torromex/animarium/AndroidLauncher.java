/*
 * Android entry activity. It registers the platform connector, back-button manager and data source
 * with the shared core managers, then starts the libGDX game with the notification adapter. It
 * initializes Unity Ads and handles the game's ad requests, each of which carries a runnable that
 * continues the game. That runnable runs at once when ads are disabled or none is ready; otherwise
 * it runs after an ad completes. The activity also reads a bonus code from the launching URI, logs
 * game analytics events to Answers, and forwards activity results and back presses.
 */
package com.torromex.animarium;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.torromex.animarium.controller.BackbuttonManager;
import com.torromex.animarium.controller.CoreManager;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.controller.SqbaHelper;
import com.torromex.animarium.model.events.AdsEvent;
import com.torromex.animarium.model.events.FabricAnswerEvent;
import com.torromex.animarium.view.CanShowAdsHandler;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import rx.Subscription;
import rx.functions.Action1;

public class AndroidLauncher extends AndroidApplication implements IUnityAdsListener {

    private static final String UNITY_ADS_GAME_ID = "YOUR_UNITY_ADS_GAME_ID";
    private static String TAG = AndroidLauncher.class.getSimpleName();
    private CanShowAdsHandler adsHandler;
    /**
     * The ad request being served; its runnable runs when the shown ad finishes as completed.
     */
    private AdsEvent currentEvent;
    private Subscription answersEventsSubscr;
    private Subscription adsEventsSubscr;

    private AndroidPlatformConnector platformConnector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        platformConnector = new AndroidPlatformConnector(this);
        CoreManager.instance().setPlatformConnector(platformConnector);
        CoreManager.instance().setBackpressManager(new BackbuttonManager());
        SqbaHelper.setSqbaData(new AndroidSQBAData(this));

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // The wakelock keeps the screen on while playing, and immersive mode hides the system
        // bars.
        config.useWakelock = true;
        config.useImmersiveMode = true;
        IdiotsGame game = new IdiotsGame();
        game.setNotificationsHandler(new AndroidNotificationAdapter(this));
        initialize(game, config);

        // This activity is registered as the Unity Ads listener; false turns test mode off.
        UnityAds.initialize(this, UNITY_ADS_GAME_ID, this, false);

        // Ads count as showable only when Unity Ads reports an ad ready.
        adsHandler = new CanShowAdsHandler() {
            @Override
            protected boolean canShow() {
                return UnityAds.isReady();
            }
        };
        GameManager.getInstance().setCanShowAdsHandler(adsHandler);

        adsEventsSubscr = GameManager.getInstance().getAdsEvents().subscribe(new Action1<AdsEvent>() {
            @Override
            public void call(AdsEvent adsEvent) {
                // With ads disabled, the continuation runs straight away and neither counter
                // changes.
                if (GameManager.getInstance().isAdsDisable()) {
                    adsEvent.runnable.run();
                } else {
                    currentEvent = adsEvent;
                    adsHandler.checkState();
                    if (adsHandler.canShowAds()) {
                        // Shown and skipped ad opportunities are counted separately in
                        // GameManager.
                        GameManager.getInstance().setCountSuccessAds(GameManager.getInstance().getCountSuccessAds() + 1);
                        UnityAds.show(AndroidLauncher.this);
                    } else {
                        GameManager.getInstance().setCountFailAds(GameManager.getInstance().getCountFailAds() + 1);
                        // When no ad can be shown, the game continues at once instead of waiting
                        // for an ad.
                        currentEvent.runnable.run();
                    }
                }
            }
        });


        //Code from link
        Intent intent = getIntent();
        if (intent.getData() != null) {
            String code = intent.getData().getQueryParameter("code");
            if (code != null && code.length() != 0) {
                SqbaHelper.setBonusCodeFromUrlScheme(code);
            }
        }

        answersEventsSubscr = GameManager.getInstance().getFabricAnswerEvents().subscribe(new Action1<FabricAnswerEvent>() {
            @Override
            public void call(FabricAnswerEvent fabricAnswerEvent) {
                CustomEvent customEvent = new CustomEvent("Idiots event");
                // All events are logged under one custom event name, with the event type's enum
                // name as the attribute key and the message as its value.
                customEvent.putCustomAttribute(fabricAnswerEvent.type.name(), fabricAnswerEvent.message);
                Answers.getInstance().logCustom(customEvent);
            }
        });
    }

    @Override
    public void onUnityAdsReady(String s) {
    }

    @Override
    public void onUnityAdsStart(String s) {
        // Music is paused when an ad starts and resumed when it finishes, whatever the finish
        // state.
        GameManager.getInstance().getMusicEvents().onNext(false);
    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        GameManager.getInstance().getMusicEvents().onNext(true);
        // Only a completed ad runs the continuation; skipped or errored ads do not.
        if (finishState != UnityAds.FinishState.SKIPPED && finishState == UnityAds.FinishState.COMPLETED) {
            currentEvent.runnable.run();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on so that flows started through the platform connector, such as the
        // purchase screen, receive them.
        platformConnector.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        Gdx.app.error(TAG, String.format("Unity error:%s %s", unityAdsError, s));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back behaviour of finishing the activity does not
        // happen; the game's manager decides instead.
        CoreManager.instance().getBackpressManager().backButtonPressed();
    }

    @Override
    protected void onDestroy() {
        // The connector is destroyed first. The subscriptions are then dropped so that GameManager
        // stops calling back into this finished activity.
        CoreManager.instance().getPlatformConnector().destroy();
        super.onDestroy();
        if (answersEventsSubscr != null) {
            answersEventsSubscr.unsubscribe();
        }
        if (adsEventsSubscr != null) {
            adsEventsSubscr.unsubscribe();
        }
    }
}
