/*
 * Runs the libGDX game lifecycle: create fits a fixed-height world to the screen and starts on a
 * loader screen, and after that the model advances each frame only while startModel is set. On
 * pause it saves state, stops the model and schedules local notifications for chests, come-back
 * reminders, a collector purchase and Rubby, then reports ad counts and resets them. On resume a
 * short absence returns straight to the main screen with the elapsed time credited, while a longer
 * one reloads through the loader screen. Game state lives in the GameManager and GameConfig
 * singletons; the notification handler is optional and every use checks it for null.
 */
package com.torromex.animarium;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.ConfigLoader;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Chest;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.events.FabricAnswerEvent;
import com.torromex.animarium.view.NotificationsHandler;
import com.torromex.animarium.view.screens.LoaderScreen;
import com.torromex.animarium.view.screens.MainScreen;
import com.torromex.animarium.view.screens.TransitionScreen;

import java.math.BigInteger;
import java.util.Locale;

public class IdiotsGame extends Game {

    private static final String TAG = IdiotsGame.class.getSimpleName();

    /**
     * Ordinals serve as notification ids; RETURN_TO_GAME's ordinal starts a run of ids, one per
     * come-back time, so with three times the ids are 3, 4 and 5.
     */
    public enum Notifications {
        RUBBY_FINISH,
        CHEST_NOT_SET,
        CHEST_OPENED,
        RETURN_TO_GAME,
    }

    /**
     * World height is fixed in world units; worldWidth and scale are static so other code can read
     * them, and create recomputes them from the screen size.
     */
    private static final int worldHeight = 568;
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

    private Viewport viewport;
    private Screen currentScreen;
    private AssetManager assetManager;
    private boolean startModel;
    private MainScreen mainScreen;

    private NotificationsHandler notificationsHandler;

    @Override
    public void create() {
        assetManager = new AssetManager();

        // A static flag outlives this game object within the same process, so a second create
        // first destroys the fonts from the earlier run.
        if (Common.initialize) {
            Common.destroyFonts();
            Gdx.app.log(TAG, "Common.initialized");
        }

        Common.initialize = true;

        int screenWidth = Gdx.graphics.getWidth();
        int screenHeight = Gdx.graphics.getHeight();
        // Scale maps world units to pixels by height, e.g. a 1136-pixel-tall screen gives 1136 /
        // 568 = 2.
        scale = 1f * screenHeight / worldHeight;

        // Screens more than 1.8 times taller than wide get an ExtendViewport sized in pixels and
        // keep worldWidth unchanged; others get a stretch viewport that keeps the aspect ratio,
        // e.g. 1080x1920 gives 1080 * 568 / 1920 = 319 with integer division.
        if ((float) screenHeight / screenWidth > 1.8) {
            viewport = new ExtendViewport(screenWidth, screenHeight);
        } else {
            worldWidth = screenWidth * worldHeight / screenHeight;
            viewport = new StretchViewport(worldWidth, worldHeight);
        }

        openLoaderScreen(true);

        if (notificationsHandler != null) {
            notificationsHandler.cancelAllNotification();
        }
    }

    @Override
    public void pause() {
        super.pause();

        // While the loader screen is active, nothing is saved and no notifications are scheduled.
        if (getScreen() instanceof LoaderScreen)
            return;

        if (notificationsHandler != null) {
            notificationsHandler.cancelAllNotification();
        }

        // Stopping the model and stamping the pause time lets resume measure how long the app was
        // away.
        startModel = false;
        GameManager.getInstance().getGameModel().setTimeOnPause(System.currentTimeMillis());

        GameManager.getInstance().getGameModel().resetFirstLaunch();
        GameManager.getInstance().saveState();

        // If the bundle is not loaded yet, ConfigLoader is asked to provide it; finishLoadingAsset
        // then blocks until it is available, so the notification texts below can be read at once.
        if (!assetManager.isLoaded("i18n/bundle"))
            ConfigLoader.saveLanguageLocalBundle(assetManager);
        assetManager.finishLoadingAsset("i18n/bundle");
        I18NBundle bundle = assetManager.get("i18n/bundle", I18NBundle.class);
        bundle.setLocale(Locale.getDefault());

        //Notifications

        if (GameManager.getInstance().canStartOpenChest()) {
            showNotification(Notifications.CHEST_NOT_SET, bundle.get("chestNotOpen"), bundle.get("canStartOpenChest"), 0);
        }

        BigInteger price = null;

        // The purchase hint concerns only the collector after the last active one, and only if it
        // is unlocked and empty; price becomes the amount still missing, item price minus current
        // energy minus every collector's value, e.g. 1000 - 300 - 200 = 500.
        int nextCollectorId = GameManager.getInstance().getGameModel().getLastActiveCollectorId() + 1;
        if (nextCollectorId < GameConfig.getInstance().getCollectorsCount()) {
            Collector collector = GameManager.getInstance().getGameModel().getCollectorById(nextCollectorId);
            if (collector.isUnlocked() && !collector.hasItems()) {
                price = collector.getItemPrice();
                price = price.subtract(GameManager.getInstance().getGameModel().getEnergy());
                for (Collector c : GameManager.getInstance().getGameModel().getCollectors()) {
                    price = price.subtract(c.getValue());
                }
            }
        }

        float[] comeBackTime = GameConfig.getInstance().getComeBackTime();

        boolean setBuyNotification = false;
        // Each come-back time gets its own id. Until the purchase hint is placed, the model is
        // asked for the energy produced over that time; the first time that covers the missing
        // price gets the buy message, and every other time gets the plain reminder.
        for (int i = 0; i < comeBackTime.length; i++) {
            float time = comeBackTime[i];
            int notificationId = Notifications.RETURN_TO_GAME.ordinal() + i;
            if (price != null && !setBuyNotification) {
                BigInteger value = GameManager.getInstance().getGameModel().processEnergyProducers(time, true);
                if (value.compareTo(price) >= 0) {
                    showNotification(notificationId, bundle.get("buyCollectorReady"), bundle.get("comeBackAndBuy"), time);
                    setBuyNotification = true;
                    continue;
                }
            }

            showNotification(notificationId, bundle.get("idiotsBored"), bundle.get("comeBack"), time);
        }

        // Every chest still opening gets a notification at its open time, all sharing the
        // CHEST_OPENED id; empty slots are skipped.
        for (Chest chest : GameManager.getInstance().getGameModel().getChests()) {
            if (chest != null) {
                if (chest.getState() == Chest.State.PROCESS) {
                    showNotification(Notifications.CHEST_OPENED, bundle.get("chestOpen"), bundle.get("chestReady"), chest.getOpenTime());
                }
            }
        }

        if (GameManager.getInstance().getGameModel().isRubbyRun()) {
            showNotification(Notifications.RUBBY_FINISH, bundle.get("rubbyCalmDown"), bundle.get("returnAndWakeUp"), GameManager.getInstance().getGameModel().getRubbyTime());
        }

        // Ad success and failure counts are reported and then zeroed, so each report covers the
        // ads since the previous pause.
        GameManager.getInstance().getFabricAnswerEvents().onNext(new FabricAnswerEvent(Integer.toString(GameManager.getInstance().getCountSuccessAds()), FabricAnswerEvent.Type.COUNT_ADS_SUCCESS_ON_SESSIONS));
        GameManager.getInstance().getFabricAnswerEvents().onNext(new FabricAnswerEvent(Integer.toString(GameManager.getInstance().getCountFailAds()), FabricAnswerEvent.Type.COUNT_ADS_FAIL_ON_SESSIONS));

        GameManager.getInstance().setCountFailAds(0);
        GameManager.getInstance().setCountSuccessAds(0);
    }

    @Override
    public void resume() {
        super.resume();
        if (getScreen() instanceof LoaderScreen)
            return;

        // An absence shorter than the configured cheater time (in seconds, hence the factor 1000)
        // resumes the main screen and passes the elapsed milliseconds to the model; a longer one
        // reloads through the loader with false as its start flag.
        long delta = System.currentTimeMillis() - GameManager.getInstance().getGameModel().getTimeOnPause();

        if (delta < GameConfig.getInstance().getCheaterTime() * 1000L) {
            openMainScreen();
            GameManager.getInstance().getGameModel().setBackgroundTime(delta);
        } else {
            openLoaderScreen(false);
        }

        if (notificationsHandler != null) {
            notificationsHandler.cancelAllNotification();
        }
    }

    @Override
    public void render() {
        super.render();

        // The model advances by the frame time only between openMainScreen and the next pause.
        if (startModel) {
            GameManager.getInstance().act(Gdx.graphics.getDeltaTime());
        }
    }

    @Override
    public void setScreen(Screen screen) {
        super.setScreen(screen);
        // Remembered so changeScreenWithSlice knows which screen to transition from.
        currentScreen = screen;
    }

    private void openLoaderScreen(boolean startGame) {
        // When loading finishes, the main screen opens and, if an update time was stored, the gap
        // to MainScreen.lastUpdateSqbaTime is applied both as background time and as one model
        // step in seconds, so a 90000 ms gap runs act(90). The stored time is then replaced.
        setScreen(new LoaderScreen(viewport, assetManager, startGame, () -> {
            openMainScreen();

            if (notificationsHandler != null) {
                notificationsHandler.cancelAllNotification();
            }
            if (GameManager.getInstance().getGameModel().getTimeUpdate() != 0L) {
                long delta = MainScreen.lastUpdateSqbaTime - GameManager.getInstance().getGameModel().getTimeUpdate();
                GameManager.getInstance().getGameModel().setBackgroundTime(delta);
                GameManager.getInstance().act(delta / 1000f);
            }
            GameManager.getInstance().getGameModel().setTimeUpdate(MainScreen.lastUpdateSqbaTime);
        }));
    }

    private void openMainScreen() {
        startModel = true;
        // The main screen is created once and reused on every later return.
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
        // Calling super.setScreen directly skips the override, so currentScreen keeps pointing at
        // the old screen while the transition runs.
        TransitionScreen transitionScreen = new TransitionScreen(currentScreen, newScreen, this, direction);
        super.setScreen(transitionScreen);
    }

    public void setNotificationsHandler(NotificationsHandler notificationsHandler) {
        this.notificationsHandler = notificationsHandler;
    }

    private void showNotification(Notifications id, String title, String text, float timeFromNow) {
        showNotification(id.ordinal(), title, text, timeFromNow);
    }

    /**
     * Every request is logged even when no handler is set, in which case nothing is scheduled.
     */
    private void showNotification(int id, String title, String text, float timeFromNow) {
        Gdx.app.log(TAG, "Set notification: " + title + " time: " + timeFromNow);

        if (notificationsHandler != null) {
            notificationsHandler.showNotification(id, title, text, timeFromNow);
        }
    }

}
