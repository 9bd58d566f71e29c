/*
 * Prepares the configuration and translation files before play and reports through a callback
 * whether they were refreshed from the server. Writable local copies of the config and the English
 * and Russian bundles are seeded from the packaged originals. The config's version is then read,
 * and SqbaHelper is asked whether newer versions exist; if so, the three local files are updated.
 * In every outcome the translation bundle is then queued for loading from local storage. The
 * callback receives true only when an update was found and applied successfully.
 */
package com.torromex.idiots.controller;

import com.badlogic.I18NBundle;
import com.badlogic.I18NBundleLoader;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.idiots.model.GameConfig;
import com.torromex.idiots.view.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ConfigLoader {
    public static final String NAME_CONFIG_FILE = "config.json";
    private static final String TAG = ConfigLoader.class.getSimpleName();


    public static void loadConfig(AssetManager assetManager, Callback<Boolean> callback) {
        copyInternalLocaleFilesToLocalDir();

        FileHandle fileHandleEn = Gdx.files.local("i18n/bundle.properties");
        FileHandle fileHandleRu = Gdx.files.local("i18n/bundle_ru.properties");
        FileHandle fileHandleConfig = Gdx.files.local(NAME_CONFIG_FILE);

        boolean createAfterError = false;

        // A freshly copied config is marked so that a parse failure on it is not retried; a
        // failure on an older local copy deletes it and starts over from the packaged one.
        if (!fileHandleConfig.exists()) {
            FileHandle internalFH = Gdx.files.internal(NAME_CONFIG_FILE);
            internalFH.copyTo(fileHandleConfig);
            if (fileHandleConfig.exists())
                createAfterError = true;
        }

        int versionConfig = 0;

        String packageName = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            GameConfig gameConfig = mapper.readValue(fileHandleConfig.file(), GameConfig.class);
            String fullVersionName = gameConfig.getVersionConfig();
            // The version is the number between the first '(' and the last character, e.g.
            // "1.4(17)" gives 17.
            versionConfig = Integer.parseInt(fullVersionName.substring(fullVersionName.indexOf('(') + 1, fullVersionName.length() - 1));
            packageName = gameConfig.getPackageNameIOS();
            if (Gdx.app.getType() == Application.ApplicationType.iOS || Gdx.app.getType() == Application.ApplicationType.Android)
                packageName = gameConfig.getPackageNameIOS();
        } catch (Exception e) {
            Gdx.app.error(TAG, "Cant read config", e);
            e.printStackTrace();
            if (!createAfterError) { //repeat
                fileHandleConfig.delete();
                // Returning here keeps the failed pass from also running its own update check.
                loadConfig(assetManager, callback);
                return;
            }
        }

        //check for config updates
        SqbaHelper.setPackageName(packageName);

        int finalVersionConfig = versionConfig;
        // If reading failed on a freshly copied file, the check runs with version 0 and no package
        // name.
        SqbaHelper.getInstance().updateVersions(finalVersionConfig, updated -> {
            if (updated) { //load updated files
                List<File> configFiles = new ArrayList<File>();
                configFiles.add(fileHandleConfig.file());
                configFiles.add(fileHandleEn.file());
                configFiles.add(fileHandleRu.file());
                SqbaHelper.getInstance().updateConfigFiles(configFiles, result -> {
                    saveLanguageLocalBundle(assetManager);
                    if (result)
                        callback.call(true);
                    else
                        callback.call(false);
                });
            } else { // start without any updates
                saveLanguageLocalBundle(assetManager);
                callback.call(false);
            }
        });
    }

    private static void copyInternalLocaleFilesToLocalDir() {
        FileHandle fileHandleEn = Gdx.files.local("i18n/bundle.properties");
        FileHandle fileHandleRu = Gdx.files.local("i18n/bundle_ru.properties");

        if (!fileHandleEn.exists()) {
            FileHandle fileHandle = Gdx.files.internal("i18n/bundle.properties");
            fileHandle.copyTo(fileHandleEn);
        }
        if (!fileHandleRu.exists()) {
            FileHandle fileHandle = Gdx.files.internal("i18n/bundle_ru.properties");
            fileHandle.copyTo(fileHandleRu);
        }
    }

    public static void saveLanguageLocalBundle(AssetManager assetManager) {
        if (!Gdx.files.local("i18n/bundle.properties").exists() || !Gdx.files.local("i18n/bundle_ru.properties").exists()) {
            copyInternalLocaleFilesToLocalDir();
        }

        //load local locale files
        Gdx.app.postRunnable(() -> {
            Class clazz = I18NBundle.class;
            FileHandleResolver resolver = new LocalFileHandleResolver();
            // Resolving through local storage makes "i18n/bundle" point at the writable copies
            // that updates overwrite, not the packaged files.
            assetManager.setLoader(clazz, new I18NBundleLoader(resolver));
            // Unloading first forces a fresh read of files that an update may have replaced.
            if (assetManager.isLoaded("i18n/bundle"))
                assetManager.unload("i18n/bundle");
            assetManager.load("i18n/bundle", I18NBundle.class);
        });
    }
}
