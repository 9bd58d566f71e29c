/*
 * Checks that I18NBundle, loaded through AssetManager with I18NBundleLoader, picks its file by the
 * JVM default locale and falls back key by key to the base file. It also checks that format fills
 * placeholders using the bundle's current locale. Each test writes a base file and a Russian
 * properties file into a temporary folder, and load changes the default locale, so restoreLocale
 * puts it back after every test.
 */
package com.badlogic;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

public class I18NBundleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Captured when the test instance is built, before any load changes the default.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @Before
    public void writeBundle() throws Exception {
        File i18n = folder.newFolder("i18n");
        new FileHandle(new File(i18n, "bundle.properties"))
                .writeString("hello=Hello\nonlyBase=Base\ncount={1} has {0}, don't {0}\n", false, "UTF-8");
        new FileHandle(new File(i18n, "bundle_ru.properties"))
                .writeString("hello=\u041f\u0440\u0438\u0432\u0435\u0442\n", false, "UTF-8");
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    /** Loads "i18n/bundle" the way ConfigLoader does: through the loader, for the default locale. */
    private I18NBundle load(Locale locale) {
        Locale.setDefault(locale);
        // Resolves every asset name under the temp folder. false keeps AssetManager from
        // registering its default loaders, so the loader set next is the only one for I18NBundle.
        AssetManager assetManager = new AssetManager(fileName -> new FileHandle(new File(folder.getRoot(), fileName)), false);
        assetManager.setLoader(I18NBundle.class, new I18NBundleLoader(fileName -> new FileHandle(new File(folder.getRoot(), fileName))));
        assetManager.load("i18n/bundle", I18NBundle.class);
        // Blocks until the bundle has loaded.
        assetManager.finishLoading();
        return assetManager.get("i18n/bundle", I18NBundle.class);
    }

    @Test
    public void russianReadsItsOwnFileAndFallsBackToTheBaseOtherLocalesReadTheBase() {
        I18NBundle ru = load(new Locale("ru"));
        assertEquals("\u041f\u0440\u0438\u0432\u0435\u0442", ru.get("hello"));
        assertEquals("Base", ru.get("onlyBase"));
        assertEquals("ru", ru.getLocale().getLanguage());

        // No bundle_de file exists, so German reads the base file.
        I18NBundle de = load(Locale.GERMAN);
        assertEquals("Hello", de.get("hello"));
    }

    @Test
    public void formatFillsPlaceholdersInTheLocaleThatSetLocaleChose() {
        I18NBundle bundle = load(Locale.US);
        // In US format, 1500 is grouped as 1,500.
        assertEquals("Jo has 1,500, don't 1,500", bundle.format("count", 1500, "Jo"));

        Locale ru = new Locale("ru");
        bundle.setLocale(ru);
        // The expected number comes from the JDK's own Russian NumberFormat, because its grouping
        // separator differs from the US comma.
        String number = NumberFormat.getInstance(ru).format(1500);
        assertEquals("Jo has " + number + ", don't " + number, bundle.format("count", 1500, "Jo"));
    }
}
