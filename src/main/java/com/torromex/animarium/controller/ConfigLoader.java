/*
 * Keeps local copies of config.json and the two i18n bundles, and reads the config version and
 * package name from the config. It then asks SqbaHelper to update versions and files, reloads the
 * i18n bundle through the AssetManager and reports through the callback. Bundled internal files
 * seed the local directory only when a local copy is missing, so local files written earlier take
 * precedence. Map view positions are read separately, from internal JSON chosen by locale.
 */
package com.torromex.animarium.controller;

import com.badlogic.I18NBundle;
import com.badlogic.I18NBundleLoader;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.animarium.common.MapViewPositions;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.view.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Загрузчик файлов для i18n
 */
public final class ConfigLoader {
    private static final String TAG = ConfigLoader.class.getSimpleName();
    public static final String NAME_CONFIG_FILE = "config.json";
    private static final String MAP_VIEW_FILES = "mapviewpositions";

    public static void loadConfig(AssetManager assetManager, Callback<Boolean> callback) {

        copyInternalLocaleFilesToLocalDir();
        FileHandle fileHandleLangEn = Gdx.files.local("i18n" + "/" + "bundle.properties");
        FileHandle fileHandleLangRu = Gdx.files.local("i18n" + "/" + "bundle" + "_ru" + ".properties");

        FileHandle fileHandleConfig = Gdx.files.local(NAME_CONFIG_FILE);
        boolean configTryInit = false;
        // Copies the bundled config only when no local one exists. configTryInit records that the
        // local copy has just come from the bundle.
        if (!fileHandleConfig.exists()) {
            Gdx.files.internal(NAME_CONFIG_FILE).copyTo(fileHandleConfig);
            if (fileHandleConfig.exists()) {
                configTryInit = true;
            }
        }

        int versionNumber = 0;
        String pkgName = null;
        try {
            GameConfig gameConfig = new ObjectMapper().readValue(fileHandleConfig.file(), GameConfig.class);
            String versionConfig = gameConfig.getVersionConfig();
            // Takes the digits between the first '(' and the final character, so "1.2(34)" gives
            // 34. Any parse failure falls into the catch.
            versionNumber =
                    Integer.parseInt(versionConfig.substring(versionConfig.indexOf('(') + 1, versionConfig.length() - 1));
            pkgName = GameManager.getInstance().sqbaPackageName(gameConfig);
        } catch (Exception e) {
            Gdx.app.error(TAG, "Cant read config", e);
            e.printStackTrace();
            // If a pre-existing local config fails to parse, it is deleted and loading restarts,
            // which copies the bundled config. If that fresh copy also fails, loading goes on with
            // version 0 and a null package name.
            if (!configTryInit) {
                fileHandleConfig.delete();
                loadConfig(assetManager, callback);
                return;
            }
        }

        SqbaHelper.setPackageName(pkgName);

        // The config and both bundle files are passed on for upload only when the version update
        // reports true. The callback's value then mirrors that second result, and it is false
        // otherwise. The bundle is reloaded in every branch.
        SqbaHelper.getInstance().updateVersions(versionNumber, uploadVersions -> {
            if (uploadVersions) {
                List<File> files = new ArrayList<>();
                files.add(fileHandleConfig.file());
                files.add(fileHandleLangEn.file());
                files.add(fileHandleLangRu.file());
                SqbaHelper.getInstance().updateConfigFiles(files, uploadConfigs -> {
                    saveLanguageLocalBundle(assetManager);
                    if (uploadConfigs) {
                        callback.call(true);
                    } else {
                        callback.call(false);
                    }
                });
            } else {
                saveLanguageLocalBundle(assetManager);
                callback.call(false);
            }
        });
    }

    /**
     * Проверяет, есть ли i18n файлы в директории "i18n/" и при их отсутствии заменяет их
     */
    private static void copyInternalLocaleFilesToLocalDir() {
        FileHandle fileHandleLangEn = Gdx.files.local("i18n" + "/" + "bundle.properties");
        FileHandle fileHandleLangRu = Gdx.files.local("i18n" + "/" + "bundle" + "_ru" + ".properties");

        if (!fileHandleLangEn.exists()) {
            Gdx.files.internal("i18n" + "/" + "bundle.properties").copyTo(fileHandleLangEn);
        }
        if (!fileHandleLangRu.exists()) {
            Gdx.files.internal("i18n" + "/" + "bundle" + "_ru" + ".properties").copyTo(fileHandleLangRu);
        }
    }

    public static void saveLanguageLocalBundle(AssetManager assetManager) {

        if (!Gdx.files.local("i18n" + "/" + "bundle.properties").exists()
                || !Gdx.files.local("i18n" + "/" + "bundle" + "_ru" + ".properties").exists()) {
            copyInternalLocaleFilesToLocalDir();
        }
        // The loader swap and the reload are posted to the render thread. An already loaded bundle
        // is unloaded first so the new load reads the current local files.
        Gdx.app.postRunnable(() -> {
            assetManager.setLoader(I18NBundle.class, new I18NBundleLoader(new LocalFileHandleResolver()));
            if (assetManager.isLoaded("i18n/bundle")) {
                assetManager.unload("i18n/bundle");
            }
            assetManager.load("i18n/bundle", I18NBundle.class);
        });
    }

    public static MapViewPositions loadMapViewPositions(I18NBundle bundle) {
        FileHandle directory = Gdx.files.internal("mapview");

        // Tries a locale-specific file such as mapviewpositions_ru.json before the generic
        // mapviewpositions.json. Read or parse errors are rethrown unchecked.
        FileHandle file = directory.child(MAP_VIEW_FILES + "_" + bundle.getLocale().getLanguage() + ".json");
        if (!file.exists()) {
            file = directory.child(MAP_VIEW_FILES + ".json");
        }
        try {
            return new ObjectMapper().readValue(file.readString(), MapViewPositions.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
