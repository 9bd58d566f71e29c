/*
 * Loads the shipped config.json, texture atlas, string bundle and map-position files from
 * src/main/assets with Jackson and libGDX's atlas parser, and checks that they agree with one
 * another. The config helper builds a fresh GameConfig for each test, so the tests share no state
 * and can run in any order. The first test checks rules inside the config alone. The second
 * matches config entries against asset files, atlas region names and bundle keys. The third checks
 * both map-position files.
 */
package com.torromex.animarium.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.animarium.common.MapViewPositions;
import com.torromex.animarium.model.artifact.Artifact;
import com.torromex.animarium.model.pricses.ChestPriseData;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import org.junit.Test;

/** The shipped data files, read the way the game reads them. */
public class GameDataTest {
    /**
     * A relative path, so the tests must run with the module root as the working directory; from
     * anywhere else every read fails with a missing-file exception.
     */
    private static final File ASSETS = new File("src/main/assets");

    /**
     * Parses the file again on every call, so a test that changes its GameConfig cannot affect
     * another test.
     */
    private static GameConfig config() throws Exception {
        return new ObjectMapper().readValue(new File(ASSETS, "config.json"), GameConfig.class);
    }

    @Test
    public void configHoldsTheRulesTheModelRestsOn() throws Exception {
        GameConfig config = config();
        String version = config.getVersionConfig();
        // Takes the text between the first '(' and the last character and parses it as an int. For
        // example "1.0(7)" yields 7, while a version without a trailing ')' around a number throws
        // and fails the test.
        Integer.parseInt(version.substring(version.indexOf('(') + 1, version.length() - 1));
        // Each idiot's id must equal its list position, for example the third entry must have id
        // 2, so an id can be compared with getIdiots().size() as the artifact check below does.
        for (int i = 0; i < config.getIdiots().size(); i++) {
            assertEquals(i, config.getIdiots().get(i).id);
        }
        // Starting from Integer.MIN_VALUE lets any first key pass; after that, keys must strictly
        // increase in the map's iteration order, for example 5, 10, 20.
        int last = Integer.MIN_VALUE;
        for (int milestone : config.getBonuses().keySet()) {
            assertTrue("bonuses in ascending order", milestone > last);
            last = milestone;
        }
        boolean lucky = false;
        for (Purchase purchase : config.getPurchases()) {
            // The flag is only ever OR-ed, so one lucky purchase anywhere in the list is enough.
            lucky |= purchase.isLucky();
            String price = purchase.getDefaultPrice();
            // Drops the last character and parses the rest as a float, so a price like "0.99$"
            // passes; a price with no suffix, or with more than one trailing character, makes the
            // parse throw.
            Float.valueOf(price.substring(0, price.length() - 1));
        }
        assertTrue("a lucky purchase", lucky);
        boolean tutorialArtifact = false;
        for (Artifact artifact : config.getArtifacts()) {
            assertNotNull(artifact.getBoost());
            // Only the upper bound is checked here; a negative target is allowed, and the asset
            // test exempts it from the icon-region check.
            assertTrue(artifact.getTargetIdiot() < config.getIdiots().size());
            // The tutorial artifact is found by name, and it counts only if it also has a non-null
            // energy price.
            tutorialArtifact |= artifact.getName().equals(config.getTutorialImproveArtifact())
                    && artifact.getEnergyPrice() != null;
        }
        assertTrue("tutorial artifact with an energy price", tutorialArtifact);
        assertTrue(config.getChests().size() >= 2);
        for (ChestPriseData chest : config.getChests()) {
            // Each maximum must be zero or strictly above its minimum: min 10 with max 10 fails,
            // while max 0 passes whatever the minimum is.
            assertTrue(chest.maxBrains.signum() == 0 || chest.maxBrains.compareTo(chest.minBrains) > 0);
            assertTrue(chest.maxDrugs.signum() == 0 || chest.maxDrugs.compareTo(chest.minDrugs) > 0);
        }
        // Strict comparison, so equal minimum and maximum prizes fail.
        assertTrue(config.getMaxBlackJackDrugsPrize().compareTo(config.getMinBlackJackDrugsPrize()) > 0);
    }

    @Test
    public void everyNameTheConfigImpliesHasItsAsset() throws Exception {
        GameConfig config = config();
        Set<String> regions = new HashSet<>();
        // The third argument is the flip flag. Only the atlas text is parsed to collect region
        // names; no texture is created, so no GL context is needed.
        FileHandle pack = new FileHandle(new File(ASSETS, "pack/pack.atlas"));
        for (TextureAtlasData.Region region : new TextureAtlasData(pack, pack.parent(), false).getRegions()) {
            regions.add(region.name);
        }
        Properties bundle = new Properties();
        // Reads as UTF-8 explicitly, because Properties.load on a raw InputStream would decode as
        // ISO-8859-1.
        bundle.load(new InputStreamReader(new FileInputStream(new File(ASSETS, "i18n/bundle.properties")), StandardCharsets.UTF_8));
        for (CollectorData idiot : config.getIdiots()) {
            // Animation folders are numbered from one, while music files and bundle keys use the
            // zero-based id. For id 0 this needs animations/1/1.json, music/idiot_0.mp3 and key
            // idiotName_0.
            int n = idiot.id + 1;
            assertTrue(new File(ASSETS, "animations/" + n + "/" + n + ".json").exists());
            assertTrue(new File(ASSETS, "music/idiot_" + idiot.id + ".mp3").exists());
            assertNotNull(bundle.getProperty("idiotName_" + idiot.id));
        }
        for (ChestPriseData chest : config.getChests()) {
            // Chest regions are one-based and bundle keys zero-based: level 0 needs region chest-1
            // and key chest_0.
            assertTrue(regions.contains("chest-" + (chest.level + 1)));
            assertNotNull(bundle.getProperty("chest_" + chest.level));
        }
        for (Artifact artifact : config.getArtifacts()) {
            assertTrue(artifact.getIcon(), regions.contains(artifact.getIcon()));
            // A target of zero or more needs an atlas region named by its one-based number; for
            // example, target 2 needs region "3". A negative target skips the check.
            assertTrue(artifact.getTargetIdiot() < 0 || regions.contains(Integer.toString(artifact.getTargetIdiot() + 1)));
            // The title is itself the bundle key, and it also serves as the failure message.
            assertNotNull(artifact.getTitle(), bundle.getProperty(artifact.getTitle()));
        }
    }

    @Test
    public void mapPositionsHoldEveryPlaceTheMapUsesAndTheVkBadgeOnlyInRussian() throws Exception {
        // The empty suffix selects the default file, and "_ru" the Russian one.
        for (String language : new String[]{"", "_ru"}) {
            MapViewPositions positions = new ObjectMapper().readValue(
                    new File(ASSETS, "mapview/mapviewpositions" + language + ".json"), MapViewPositions.class);
            // Every position listed here must be present in both files.
            Object[] all = {positions.bears, positions.track, positions.rubyActive, positions.rubyActiveShift,
                    positions.rubySleep, positions.rubySleepShift, positions.rubyTimer, positions.rubySleepLabel,
                    positions.bandit, positions.music, positions.lucky};
            for (Object position : all) {
                assertNotNull(position);
            }
            // Expects both vk fields exactly when the suffix is non-empty. The default file passes
            // as long as at least one of them is absent. The suffix is the failure message.
            assertEquals(language, !language.isEmpty(), positions.vkActivate != null && positions.vkDiactivate != null);
        }
    }
}
