/*
 * Lets an AssetManager load an I18NBundle in two phases. loadAsync, which the manager runs off the
 * render thread, reads the property files into a field for Locale.getDefault() as it is at load
 * time. loadSync then hands that bundle over. No other assets are needed first.
 */
package com.badlogic;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.util.Locale;

/**
 * AssetManager loader for {@link I18NBundle}: the file name is the bundle's base path without
 * suffix (e.g. {@code i18n/bundle}), read for the default locale.
 */
public class I18NBundleLoader extends AsynchronousAssetLoader<I18NBundle, AssetLoaderParameters<I18NBundle>> {

    /**
     * Carries one load's bundle from loadAsync to loadSync, so those two calls must come in that
     * order.
     */
    private I18NBundle bundle;

    public I18NBundleLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<I18NBundle> parameter) {
        bundle = I18NBundle.createBundle(file, Locale.getDefault());
    }

    @Override
    public I18NBundle loadSync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<I18NBundle> parameter) {
        I18NBundle result = bundle;
        // Cleared so the loader keeps no reference to a bundle the manager now holds.
        bundle = null;
        return result;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<I18NBundle> parameter) {
        return null;
    }
}
