/*
 * Top-level game object that sizes the world to the device, switches between the loader, main and
 * transition screens, and drives the game model each frame. Loading starts in the loader screen,
 * whose completion callback opens the main screen and catches the model up on time spent away. On
 * pause it saves state and schedules local notifications from the model's chests, timers and
 * projected income. On resume it either returns straight to the main screen or, after a long
 * absence, reloads through the loader. The startModel flag is set when the main screen opens and
 * cleared on pause, and it gates ticking the model in render.
 */
package com.torromex.idiots;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torromex.idiots.controller.ConfigLoader;
import com.torromex.idiots.controller.GameManager;
import com.torromex.idiots.model.Chest;
import com.torromex.idiots.model.Collector;
import com.torromex.idiots.model.GameConfig;
import com.torromex.idiots.model.events.FabricAnswerEvent;
import com.torromex.idiots.view.NotificationsHandler;
import com.torromex.idiots.view.screens.LoaderScreen;
import com.torromex.idiots.view.screens.MainScreen;
import com.torromex.idiots.view.screens.TransitionScreen;

import java.math.BigInteger;
import java.util.Locale;

public class IdiotsGame extends Game {
    /**
     * Fixed logical height; the width is derived from the screen aspect ratio in create.
     */
    private static final int worldHeight = 568;
    private static final String TAG = IdiotsGame.class.getSimpleName();

    /**
     * Default width, replaced in create unless the screen is taller than 1.8:1.
     */
    private static int worldWidth = 320;
    private static float scale = 1;

    public static int getWorldWidth() {
        return worldWidth;
    }
    public static int getWorldHeight() {
        return worldHeight;
    }
    public static float getScale() {
        return scale;
    }

    private MainScreen mainScreen;
    private Screen currentScreen;
    private NotificationsHandler notificationsHandler;

    private Viewport viewport;
    private AssetManager assetManager;

    private boolean startModel;

    @Override
    public void create() {
        assetManager = new AssetManager();

        int screenWidth = Gdx.graphics.getWidth();
        int screenHeight = Gdx.graphics.getHeight();
        // Ratio of real pixels to world units, taken from the height: for a 1080x1920 screen this
        // is 1920 / 568, about 3.38.
        scale = 1f * screenHeight / worldHeight;
        if (((float)screenHeight / (float)screenWidth) > 1.8) { // very tall screens keep their native size
            viewport = new ExtendViewport(screenWidth, screenHeight);
        } else {
            // Integer math truncates: a 1080x1920 screen (ratio 1.78, below the threshold) gets
            // 1080 * 568 / 1920 = 319 world units wide.
            worldWidth = screenWidth * worldHeight / screenHeight;
            viewport = new StretchViewport(worldWidth, worldHeight);
        }

        openLoaderScreen(true);
    }

    @Override
    public void pause() {
        super.pause();
        if (!(getScreen() instanceof LoaderScreen)) {
            if (notificationsHandler != null) {
                notificationsHandler.cancelAllNotification();
            }
            startModel = false;

            // This timestamp is what resume later compares against the cheater time.
            GameManager.getInstance().getGameModel().setTimeOnPause(System.currentTimeMillis());
            GameManager.getInstance().getGameModel().resetFirstLaunch();
            GameManager.getInstance().saveState();


            // Notification texts are needed right away, so the bundle is queued if absent and then
            // loaded to completion before use.
            if (!assetManager.isLoaded("i18n/bundle"))
                ConfigLoader.saveLanguageLocalBundle(assetManager);
            assetManager.finishLoadingAsset("i18n/bundle");

            I18NBundle bundle = assetManager.get("i18n/bundle", I18NBundle.class);
            bundle.setLocale(Locale.getDefault());


            if (GameManager.getInstance().canStartOpenChest()) {
                showNotification(IdiotsGame.Notifications.CHEST_NOT_SET, bundle.get("chestNotOpen"), bundle.get("canStartOpenChest"), 0);
            }

            //need buy?
            BigInteger price = null;
            // Only the collector right after the last active one is checked; price stays null when
            // there is none, when it is locked, or when it already has items.
            int nextCollectorId = GameManager.getInstance().getGameModel().getLastActiveCollectorId() + 1;
            if (nextCollectorId < GameConfig.getInstance().getCollectorsCount()) {
                Collector lastCollector = GameManager.getInstance().getGameModel().getCollectorById(nextCollectorId);
                if (lastCollector.isUnlocked() && !lastCollector.hasItems()) {

                    // Price becomes the shortfall: item price minus current energy minus every
                    // collector's value, so zero or below means it is already affordable.
                    price = lastCollector.getItemPrice();
                    //has money?
                    price = price.subtract(GameManager.getInstance().getGameModel().getEnergy());
                    for (Collector collector : GameManager.getInstance().getGameModel().getCollectors())
                        price = price.subtract(collector.getValue());
                }
            }
            float[] times = GameConfig.getInstance().getComeBackTime();
            boolean setBuyNotification = false;
            // Each come-back delay gets its own notification, but only the earliest delay whose
            // projected production covers the shortfall is worded as a purchase reminder.
            for (int i = 0; i < times.length; i ++) {
                float time = times[i];
                // Ids run upward from the RETURN_TO_GAME ordinal, e.g. 3, 4, 5 for three delays,
                // so they do not clash with the other constants.
                int notificationId = Notifications.RETURN_TO_GAME.ordinal() + i;
                if (price != null && !setBuyNotification && GameManager.getInstance().getGameModel().processEnergyProducers(time, true).compareTo(price) >= 0) {
                    showNotification(notificationId, bundle.get("buyCollectorReady"), bundle.get("comeBackAndBuy"), time);
                    setBuyNotification = true;
                } else
                    showNotification(notificationId, bundle.get("idiotsBored"), bundle.get("comeBack"), time);
            }

            // Every chest still opening is scheduled under the same CHEST_OPENED id, each at its
            // own open time.
            for (Chest chest : GameManager.getInstance().getGameModel().getChests()) {
                if (chest != null && chest.getState() == Chest.State.PROCESS) {
                    showNotification(Notifications.CHEST_OPENED, bundle.get("chestOpen"), bundle.get("chestReady"), chest.getOpenTime());
                }
            }
            if (GameManager.getInstance().getGameModel().isRubbyRun()) {
                showNotification(Notifications.RUBBY_FINISH, bundle.get("rubbyCalmDown"), bundle.get("returnAndWakeUp"), GameManager.getInstance().getGameModel().getRubbyTime());
            }

            //fabric
            GameManager.getInstance().getFabricAnswerEvents().onNext(new FabricAnswerEvent(Integer.toString(GameManager.getInstance().getCountSuccessAds()), FabricAnswerEvent.Type.COUNT_ADS_SUCCESS_ON_SESSIONS));
            GameManager.getInstance().getFabricAnswerEvents().onNext(new FabricAnswerEvent(Integer.toString(GameManager.getInstance().getCountFailAds()), FabricAnswerEvent.Type.COUNT_ADS_FAIL_ON_SESSIONS));
            GameManager.getInstance().setCountFailAds(0);
            GameManager.getInstance().setCountSuccessAds(0);
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (!(getScreen() instanceof LoaderScreen)) {
            long backgroundSystemTime = System.currentTimeMillis() - GameManager.getInstance().getGameModel().getTimeOnPause();
            // Cheater time is in seconds. A shorter gap resumes the existing main screen and hands
            // the gap to the model; otherwise the game goes back through the loader without the
            // first-run flag.
            if (backgroundSystemTime < GameConfig.getInstance().getCheaterTime() * 1000L) {
                openMainScreen();
                GameManager.getInstance().getGameModel().setBackgroundTime(backgroundSystemTime);
            } else
                openLoaderScreen(false);

            // Notifications scheduled on pause are cleared once the player is back.
            if (notificationsHandler != null) {
                notificationsHandler.cancelAllNotification();
            }
        }
    }

    @Override
    public void render() {
        super.render();
        if (startModel)
            GameManager.getInstance().act(Gdx.graphics.getDeltaTime());

    }

    @Override
    public void setScreen(Screen screen) {
        // Records the screen so a later sliding transition knows which screen it is leaving.
        super.setScreen(screen);
        currentScreen = screen;
    }

    private void openLoaderScreen(boolean firstRun) {
        setScreen(new LoaderScreen(viewport, assetManager, firstRun, ()-> {
            openMainScreen();

            // A zero update time means no earlier update was stored, so there is nothing to catch
            // up.
            if (GameManager.getInstance().getGameModel().getTimeUpdate() != 0L) {
                long backgroundTime = MainScreen.lastUpdateSqbaTime - GameManager.getInstance().getGameModel().getTimeUpdate();
                GameManager.getInstance().getGameModel().setBackgroundTime(backgroundTime);
                // Catches up in a single step: e.g. 90000 ms elapsed becomes act(90f).
                GameManager.getInstance().act(((float)backgroundTime) / 1000f);
            }
            GameManager.getInstance().getGameModel().setTimeUpdate(MainScreen.lastUpdateSqbaTime);
        }));
    }

    private void openMainScreen() {
        startModel = true;
        // A single MainScreen is built lazily and reused on every later return.
        if (mainScreen == null) {
            mainScreen = new MainScreen(viewport, assetManager);
            setScreen(mainScreen);
        } else {
            setScreen(mainScreen);
        }
    }

    public void changeScreenWithSlice(Screen newScreen) {
        changeScreenWithSlice(newScreen, TransitionScreen.Direction.LEFT);
    }

    public void changeScreenWithSlice(Screen newScreen, TransitionScreen.Direction direction) {
        TransitionScreen transitionScreen = new TransitionScreen(currentScreen, newScreen, this, direction);
        // Calls the parent directly so currentScreen keeps pointing at the screen being left, not
        // at the transition.
        super.setScreen(transitionScreen);
    }

    /**
     * Ordinals double as notification ids; RETURN_TO_GAME must stay last because pause adds an
     * index to its ordinal for each come-back delay.
     */
    public enum Notifications {
        RUBBY_FINISH,
        CHEST_NOT_SET,
        CHEST_OPENED,
        RETURN_TO_GAME
    }

    public void setNotificationsHandler(NotificationsHandler notificationsHandler) {
        this.notificationsHandler = notificationsHandler;
    }

    private void showNotification(Notifications id, String title, String text, float timeFromNow) {
        showNotification(id.ordinal(), title, text, timeFromNow);
    }

    /**
     * Every notification is logged, but it is only delivered once a platform handler has been set.
     */
    private void showNotification(int id, String title, String text, float timeFromNow) {
        Gdx.app.log(TAG, "Set notification: " + title + " time: " + timeFromNow);
        if (notificationsHandler != null)
            notificationsHandler.showNotification(id, title, text, timeFromNow);
    }



}
