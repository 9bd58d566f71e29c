/*
 * Plays the chest rules through the GameManager singleton on the shipped config.json: chests come
 * off the lift as its progress fills, land in slots, open one at a time on a timer, pay their
 * prizes, or are opened with drugs or sold. A class-level setup fakes the libGDX application as
 * Android and maps local files to a temporary directory. Each test then reads the config again,
 * runs init and postUpdateConfig, ends the tutorial and records chest events. Time moves only
 * through manager.act, so lift, timers and events advance together.
 */
package com.torromex.animarium.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.animarium.model.Chest;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.model.events.ChestEvent;
import com.torromex.animarium.model.pricses.BoostPrise;
import com.torromex.animarium.model.pricses.ChestPrise;
import com.torromex.animarium.model.pricses.ChestPriseData;
import com.torromex.animarium.model.pricses.IdiotsPrise;
import com.torromex.animarium.model.pricses.ResourcePrice;
import com.torromex.animarium.model.tutorial.Tutorial;
import com.torromex.animarium.view.CanShowAdsHandler;

import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Chest generation, opening and sale through GameManager, with the shipped config.json. */
public class ChestRulesTest {
    /**
     * Read again for each test, since aPrizeRangeWhoseEndsMeetGivesThatAmount changes chest data
     * inside it.
     */
    private GameConfig config;
    private GameManager manager;
    private GameModel model;
    /**
     * Filled by the subscription made in aNewGame; tests clear it just before the step whose
     * events they check.
     */
    private final List<ChestEvent> events = new ArrayList<>();

    /**
     * Static because Gdx.app and Gdx.files are static fields, so one setup serves all tests.
     */
    @BeforeClass
    public static void anAndroidAppWithNoSaveFile() throws Exception {
        File local = java.nio.file.Files.createTempDirectory("chest-rules").toFile();
        // Only getType gets an answer (Android) and only local gets a file under the temp
        // directory; any other call on these proxies returns null.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> method.getName().equals("getType") ? Application.ApplicationType.Android : null);
        Gdx.files = (com.badlogic.gdx.Files) Proxy.newProxyInstance(com.badlogic.gdx.Files.class.getClassLoader(),
                new Class<?>[]{com.badlogic.gdx.Files.class},
                (proxy, method, args) -> method.getName().equals("local") ? new FileHandle(new File(local, (String) args[0])) : null);
    }

    @Before
    public void aNewGame() throws Exception {
        // The relative path resolves against the working directory, so tests must run from the
        // module root.
        config = new ObjectMapper().readValue(new File("src/main/assets/config.json"), GameConfig.class);
        GameConfig.setInstance(config);
        manager = GameManager.getInstance();
        // Run before every test so each one starts from state built on the config just read.
        manager.init();
        manager.postUpdateConfig();
        manager.setCanShowAdsHandler(new CanShowAdsHandler() {
            @Override
            protected boolean canShow() {
                return true;
            }
        });
        model = manager.getGameModel();
        // Setting the step to END makes the tests work on the rules past the tutorial.
        model.setTutorialStep(Tutorial.END);
        manager.getChestEvents().subscribe(events::add);
    }

    /** The lift fills: the next chest goes to a free slot, or waits when none is free. */
    private Chest lift() {
        // Read before the step, so the chest returned is the one the full lift hands on, not the
        // one that replaces it.
        Chest next = model.getNextChest();
        // Progress at 99 plus a one-second act is what the tests rely on to fill the lift in a
        // single step.
        model.setProgress(99);
        model.resetProgressTimer();
        manager.act(1);
        return next;
    }

    /**
     * Adds the value of each ResourcePrice of the given good and skips every other prize; a chest
     * with none gives zero.
     */
    private static BigInteger sum(Chest chest, GameManager.Goods good) {
        BigInteger sum = BigInteger.ZERO;
        for (ChestPrise prise : chest.getPrises()) {
            if (prise instanceof ResourcePrice && ((ResourcePrice) prise).good == good) {
                sum = sum.add(((ResourcePrice) prise).value);
            }
        }
        return sum;
    }

    /**
     * The first easyChests.length lifts must use the first chest data with the listed open times;
     * after that, each level-up draws a new next chest from the other levels.
     */
    @Test
    public void theEasyChestsComeFirstThenTheOtherLevelsByTheirWeights() {
        float[] easy = config.getEasyChests();
        for (int i = 0; i < easy.length; i++) {
            Chest chest = lift();
            assertSame(config.getChests().get(0), chest.getData());
            assertEquals(easy[i], chest.getOpenTime(), 0f);
            assertEquals("only the very first chest is easy", i == 0, chest.isEasy());
        }
        Set<Integer> levels = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            // increaseLevel alone refreshes the next chest, so it is read without lifting.
            manager.increaseLevel();
            Chest chest = model.getNextChest();
            assertTrue(config.getChests().indexOf(chest.getData()) > 0);
            assertEquals(chest.getData().openTime, chest.getOpenTime(), 0f);
            assertFalse(chest.isEasy());
            levels.add(chest.getLevel());
        }
        // 300 draws must hit every level but the first, which needs more than one chest level in
        // the config.
        assertEquals(config.getChests().size() - 1, levels.size());
    }

    @Test
    public void everyPrizeStaysInsideItsConfiguredRange() {
        // Collectors 0 and 1 are bought so idiot and boost prizes have targets to range over.
        manager.addItemForCollector(0, 1);
        manager.addItemForCollector(1, 1);
        for (int i = 0; i < 300; i++) {
            manager.increaseLevel();
            Chest chest = model.getNextChest();
            ChestPriseData data = chest.getData();
            int idiots = 0;
            for (ChestPrise prise : chest.getPrises()) {
                if (prise instanceof IdiotsPrise) {
                    idiots += ((IdiotsPrise) prise).count;
                    assertTrue(((IdiotsPrise) prise).idiotsId <= model.getLastActiveCollectorId());
                } else if (prise instanceof BoostPrise) {
                    BoostPrise boost = (BoostPrise) prise;
                    assertTrue(boost.collectorId <= model.getLastActiveCollectorId());
                    // Boost values run from min+1 to max+1 inclusive; with min 1 and max 3 the
                    // value must be 2, 3 or 4.
                    assertTrue(boost.boost.value >= data.minBoostValue + 1 && boost.boost.value <= data.maxBoostValue + 1);
                    // Reload time is half-open: the minimum may appear, the maximum may not.
                    assertTrue(boost.boost.getReloadTime() >= data.minBoostTime && boost.boost.getReloadTime() < data.maxBoostTime);
                }
            }
            assertTrue(idiots >= data.minIdiots && idiots <= data.maxIdiots);
            BigInteger drugs = sum(chest, GameManager.Goods.DRUGS);
            BigInteger brains = sum(chest, GameManager.Goods.BRAIN);
            // A zero maximum means no drugs at all; otherwise the total lies in [min, max), and
            // brains follow the same rule.
            assertTrue(data.maxDrugs.signum() == 0 ? drugs.signum() == 0
                    : drugs.compareTo(data.minDrugs) >= 0 && drugs.compareTo(data.maxDrugs) < 0);
            assertTrue(data.maxBrains.signum() == 0 ? brains.signum() == 0
                    : brains.compareTo(data.minBrains) >= 0 && brains.compareTo(data.maxBrains) < 0);
        }
    }

    /**
     * The timeout fails the test after ten seconds if drawing from an empty range never returns.
     */
    @Test(timeout = 10000)
    public void aPrizeRangeWhoseEndsMeetGivesThatAmount() {
        ChestPriseData easy = config.getChests().get(0);
        easy.minDrugs = easy.maxDrugs;
        manager.increaseLevel();
        assertEquals(easy.maxDrugs, sum(model.getNextChest(), GameManager.Goods.DRUGS));
    }

    /**
     * The second chest takes slot 1, so its ready event carries id 1, and the first stays refused
     * while another opens.
     */
    @Test
    public void oneChestOpensAtATimeAndItsTimerRunsOnlyWhileItOpens() {
        Chest first = lift();
        Chest second = lift();
        assertTrue(manager.startOpenChest(second));
        assertFalse(manager.startOpenChest(first));
        assertSame(Chest.State.PROCESS, second.getState());
        assertSame(Chest.State.CLOSED, first.getState());
        // Half a second before its open time the chest still opens; one more second makes it
        // READY.
        manager.act(second.getOpenTime() - 0.5f);
        assertSame(Chest.State.PROCESS, second.getState());
        events.clear();
        manager.act(1);
        assertSame(Chest.State.READY, second.getState());
        assertEquals(1, events.size());
        assertEquals(1, events.get(0).id);
        // A long step leaves the first chest CLOSED: a closed chest's timer does not run.
        manager.act(100);
        assertSame(Chest.State.CLOSED, first.getState());
        assertTrue(manager.startOpenChest(first));
    }

    @Test
    public void anOpenedChestPaysEveryPrizeAndFreesItsSlot() {
        // One collector is bought so idiot prizes have a collector to land on.
        manager.addItemForCollector(0, 1);
        lift();
        manager.increaseLevel();
        manager.increaseLevel();
        // The chest after two level-ups lands in slot 1, which the assertions below expect to be
        // freed.
        Chest chest = lift();
        manager.activateChest(chest);
        assertSame("a closed chest stays shut", Chest.State.CLOSED, chest.getState());
        manager.startOpenChest(chest);
        manager.act(chest.getOpenTime() + 1);

        // Balances and item counts are taken before the payout, so the checks below compare
        // differences.
        BigInteger drugs = model.getDrugs();
        BigInteger brains = model.getBrains();
        long items = 0;
        for (Collector collector : model.getCollectors()) {
            items += collector.getItemsCount();
        }
        List<BoostPrise> boosts = new ArrayList<>();
        manager.getBoostsEvents().subscribe(boosts::add);
        events.clear();
        manager.activateChest(chest);

        int idiots = 0;
        int boostPrizes = 0;
        for (ChestPrise prise : chest.getPrises()) {
            idiots += prise instanceof IdiotsPrise ? ((IdiotsPrise) prise).count : 0;
            boostPrizes += prise instanceof BoostPrise ? 1 : 0;
        }
        for (Collector collector : model.getCollectors()) {
            items -= collector.getItemsCount();
        }
        // items holds before minus after, so paid idiots show as a negative of the same size.
        assertEquals(-idiots, items);
        assertEquals(drugs.add(sum(chest, GameManager.Goods.DRUGS)), model.getDrugs());
        assertEquals(brains.add(sum(chest, GameManager.Goods.BRAIN)), model.getBrains());
        assertEquals(1, boostPrizes);
        assertEquals(boostPrizes, boosts.size());
        assertNull(model.getChests()[1]);
        assertSame(Chest.State.OPENED, chest.getState());
        // The second event carries a null chest: the freed slot.
        assertEquals(2, events.size());
        assertNull(events.get(1).chest);

        BigInteger energy = model.getEnergy();
        manager.activatePrise(new ResourcePrice(GameManager.Goods.ENERGY, BigInteger.TEN));
        assertEquals(energy.add(BigInteger.TEN), model.getEnergy());
        try {
            // An anonymous ChestPrise is a type activatePrise does not know, and it must throw
            // with the message Unknown prise.
            manager.activatePrise(new ChestPrise() { });
            throw new AssertionError("an unknown prize is refused");
        } catch (RuntimeException expected) {
            assertEquals("Unknown prise", expected.getMessage());
        }
    }

    @Test
    public void openingNowChargesItsDrugsOrRefuses() {
        lift();
        Chest chest = lift();
        BigInteger price = BigInteger.valueOf(chest.getData().openChestDrugsPrise);
        // Adding the difference sets the balance to exactly price minus one, whatever the starting
        // amount.
        model.addDrugs(price.subtract(BigInteger.ONE).subtract(model.getDrugs()));
        assertFalse(manager.openChestForDrugs(1));
        assertSame(Chest.State.CLOSED, chest.getState());
        assertEquals(price.subtract(BigInteger.ONE), model.getDrugs());

        model.addDrugs(1);
        // With the full price the chest is opened at once and the balance falls to zero.
        assertTrue(manager.openChestForDrugs(1));
        assertSame(Chest.State.READY, chest.getState());
        assertEquals(BigInteger.ZERO, model.getDrugs());
    }

    @Test
    public void withNoFreeSlotTheLiftWaitsFullUntilTheChestIsSoldOrOpened() {
        // Fills all maxChest slots; slot 2 is sold later, so the config needs at least three.
        for (int i = 0; i < config.getMaxChest(); i++) {
            lift();
        }
        int level = model.getLevel();
        events.clear();
        Chest waiting = lift();
        assertEquals(1, events.size());
        // Id -1 marks the chest held on the lift for want of a slot; the lift stays at 100 and the
        // level does not rise.
        assertEquals(-1, events.get(0).id);
        assertSame(waiting, events.get(0).chest);
        assertEquals(100, model.getProgress(), 0f);
        assertEquals(level, model.getLevel());

        model.addDrugs(waiting.getData().openChestDrugsPrise);
        BigInteger drugs = model.getDrugs();
        // Opening the waiting chest with drugs pays its price and its drug prizes, raises the
        // level, empties the lift and draws a new next chest.
        assertTrue(manager.openCustomChest(waiting, -1, true));
        assertSame(Chest.State.OPENED, waiting.getState());
        assertEquals(drugs.subtract(BigInteger.valueOf(waiting.getData().openChestDrugsPrise)).add(sum(waiting, GameManager.Goods.DRUGS)),
                model.getDrugs());
        assertEquals(level + 1, model.getLevel());
        assertEquals(0, model.getProgress(), 0f);
        assertNotSame(waiting, model.getNextChest());

        Chest sold = model.getChests()[2];
        events.clear();
        // Selling a chest empties its slot, raises the level again and sends an event with the
        // slot id and a null chest.
        manager.dropChest(sold);
        assertNull(model.getChests()[2]);
        assertEquals(level + 2, model.getLevel());
        assertEquals(2, events.get(0).id);
        assertNull(events.get(0).chest);
    }
}
