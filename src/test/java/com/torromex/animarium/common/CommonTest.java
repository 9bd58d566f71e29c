/*
 * Checks Common's number and time formatting against a message bundle written to a temporary
 * folder and loaded through libGDX's AssetManager, so suffixes and unit letters come from that
 * bundle. Each test writes its own bundle text, then compares formatted strings.
 */
package com.torromex.animarium.common;

import static org.junit.Assert.assertEquals;

import com.badlogic.I18NBundle;
import com.badlogic.I18NBundleLoader;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.math.BigInteger;

public class CommonTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as i18n/bundle.properties under the temporary root, resolves every asset
     * name against that root, and blocks in finishLoading so the bundle is loaded on return.
     * newFolder fails if the folder exists, so call this at most once per test.
     */
    private AssetManager loadBundle(String text) throws Exception {
        File i18n = folder.newFolder("i18n");
        new FileHandle(new File(i18n, "bundle.properties")).writeString(text, false, "UTF-8");
        FileHandleResolver resolver = fileName -> new FileHandle(new File(folder.getRoot(), fileName));
        // With default loaders turned off, the I18NBundle loader set on the next line is the only
        // one that can load the bundle.
        AssetManager assetManager = new AssetManager(resolver, false);
        assetManager.setLoader(I18NBundle.class, new I18NBundleLoader(resolver));
        assetManager.load("i18n/bundle", I18NBundle.class);
        assetManager.finishLoading();
        return assetManager;
    }

    @Test
    public void bigNumbersAreCutToTwoDecimalsWithTheBundlesSuffix() throws Exception {
        AssetManager assetManager = loadBundle("numberSuffixes=K, M\n");
        // The suffixes are read from the bundle here, before any coolFormatString call.
        Common.initMultipliers(assetManager.get("i18n/bundle", I18NBundle.class));

        assertEquals("999", Common.coolFormatString(BigInteger.valueOf(999)));
        assertEquals("1.5K", Common.coolFormatString(BigInteger.valueOf(1500)));
        // 1999 gives 1.99K, not 2K: digits past two decimals are cut, and 1500 shows that trailing
        // zeros are dropped.
        assertEquals("1.99K", Common.coolFormatString(BigInteger.valueOf(1999)));
        assertEquals("2M", Common.coolFormatString(BigInteger.valueOf(2000000)));
        // past the last suffix the number grows instead
        assertEquals("5000M", Common.coolFormatString(BigInteger.valueOf(5000000000L)));
        // prices round up
        assertEquals("1.51K", Common.coolFormatString(BigInteger.valueOf(1501), true));
    }

    @Test
    public void timeStringShowsTheTwoLargestNonZeroUnits() throws Exception {
        // getTimeString takes the manager itself and needs no init step.
        AssetManager assetManager = loadBundle("timeDays=d\ntimeHours=h\ntimeMinutes=m\ntimeSeconds=s\n");

        // The input is in milliseconds; 999 ms is under a second, so it shows 0s.
        assertEquals("0s", Common.getTimeString(assetManager, 999));
        assertEquals("45s", Common.getTimeString(assetManager, 45000));
        assertEquals("1h 5m", Common.getTimeString(assetManager, (3600 + 5 * 60 + 7) * 1000L));
        // 3605 s has zero minutes, so seconds fill the second place.
        assertEquals("1h 5s", Common.getTimeString(assetManager, 3605 * 1000L));
        assertEquals("2d 3h", Common.getTimeString(assetManager, ((2 * 24 + 3) * 3600 + 60) * 1000L));
    }
}
