/*
 * Sets up the game's static globals so the model can run in a Robolectric test without starting
 * the app. newGame installs a proxy Application and asset-backed files, loads the config from the
 * source tree, initialises the main screen events and stops quests from an earlier game before the
 * config is applied. The quests are stopped before postUpdateConfig, so a game built earlier
 * cannot react to the new one.
 */
package com.torromex.animarium;

import android.content.ContextWrapper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.model.tutorial.Tutorial;
import com.torromex.animarium.view.controllers.MainScreenEvents;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;

/** The game's model without the app: the shipped config, this test's files, a new game. */
final class Rules {

    private Rules() {
    }

    static GameModel newGame() throws IOException {
        // The proxy answers getType with Android and bases hashCode and equals on identity; every
        // other method returns null.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> method.getName().equals("getType") ? Application.ApplicationType.Android
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                        : method.getName().equals("equals") ? proxy == args[0] : null);
        ContextWrapper context = RuntimeEnvironment.getApplication();
        // Files resolve against the Robolectric application's assets and context.
        Gdx.files = new DefaultAndroidFiles(context.getAssets(), context, false);
        // The path is relative to the working directory, so the tests must run from the module
        // directory that holds src/main/assets.
        GameConfig.setInstance(new ObjectMapper().readValue(new File("src/main/assets/config.json"), GameConfig.class));
        MainScreenEvents.init();
        stopQuests();
        GameManager.getInstance().postUpdateConfig();
        // The model returned belongs to the GameManager singleton, so tests and the manager share
        // it.
        return GameManager.getInstance().getGameModel();
    }

    /** The steps' quests listen to the game for good once started; an earlier app's must not play on. */
    static void stopQuests() {
        for (Tutorial step : Tutorial.values()) {
            // Steps without actions are skipped; every other step's actions are stopped.
            if (step.getActions() != null) {
                step.getActions().stop();
            }
        }
    }
}
