package com.badlogic;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.PropertiesUtils;

import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * The game's string bundle. Texts come from {@code <base>.properties}; when a
 * {@code <base>_<language>.properties} file exists for the locale, its keys override the base
 * file, so a key missing there falls back to the base file. Unlike libGDX's own bundle, the
 * locale used by {@link #format} can be changed with {@link #setLocale}.
 */
public class I18NBundle {

    private final ObjectMap<String, String> properties;
    private Locale locale;

    private I18NBundle(ObjectMap<String, String> properties, Locale locale) {
        this.properties = properties;
        this.locale = locale;
    }

    /**
     * @param baseFileHandle the bundle's path without suffix, e.g. {@code i18n/bundle}
     */
    public static I18NBundle createBundle(FileHandle baseFileHandle, Locale locale) {
        ObjectMap<String, String> properties = new ObjectMap<>();
        FileHandle folder = baseFileHandle.parent();
        String name = baseFileHandle.name();
        load(properties, folder.child(name + ".properties"));
        FileHandle localized = folder.child(name + "_" + locale.getLanguage() + ".properties");
        if (!locale.getLanguage().isEmpty() && localized.exists()) {
            load(properties, localized);
        }
        return new I18NBundle(properties, locale);
    }

    private static void load(ObjectMap<String, String> properties, FileHandle file) {
        Reader reader = file.reader("UTF-8");
        try {
            PropertiesUtils.load(properties, reader);
        } catch (IOException e) {
            throw new GdxRuntimeException("Can't read " + file, e);
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * @throws MissingResourceException when the key is in neither file
     */
    public String get(String key) {
        String value = properties.get(key);
        if (value == null) {
            throw new MissingResourceException("Can't find bundle key " + key, getClass().getName(), key);
        }
        return value;
    }

    /**
     * Replaces {0}, {1}, … with the arguments, formatted for the bundle's locale. A single quote
     * in the text is kept as it is.
     */
    public String format(String key, Object... args) {
        return new MessageFormat(get(key).replace("'", "''"), locale).format(args);
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
