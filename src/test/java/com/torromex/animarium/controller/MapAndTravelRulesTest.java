/*
 * Plays the map and travel rules through GameManager and GameModel on the shipped config.json:
 * black jack's delay and drug price, black jack prize ranges and payout, Rubby's run time, the
 * lucky offer and the sacrifice that starts a new travel. Before each test the libGDX statics are
 * swapped for proxies reporting Android and serving local files from a fresh temporary folder.
 * After each test the statics are put back and every Rx subscription the test opened is cancelled.
 */
package com.torromex.animarium.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.model.pricses.BoostPrise;
import com.torromex.animarium.model.pricses.IdiotsPrise;
import com.torromex.animarium.model.pricses.ResourcePrice;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rx.Subscription;

/** The rules under the map's jobs and the travel: black jack, Rubby, the lucky offer and the sacrifice. */
public class MapAndTravelRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so restore can unsubscribe, so listeners added by one test stop receiving events after
     * it.
     */
    private final List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Gdx.app and Gdx.files as they were before the test, put back in restore.
     */
    private Application app;
    private Files files;
    private GameConfig config;
    private GameManager game;
    private GameModel model;

    /** A new game, as on a first start: the config shipped with the app, no save file. */
    @Before
    public void newGame() throws IOException {
        app = Gdx.app;
        files = Gdx.files;
        File local = folder.getRoot();
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> method.getName().equals("getType") ? Application.ApplicationType.Android : null);
        // Every call on this proxy, whatever its name, is treated as a lookup of its first
        // argument under the temp folder.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class},
                (proxy, method, args) -> new FileHandle(new File(local, (String) args[0])));
        config = new ObjectMapper().readValue(new File("src/main/assets/config.json"), GameConfig.class);
        GameConfig.setInstance(config);
        game = GameManager.getInstance();
        game.postUpdateConfig();
        model = game.getGameModel();
    }

    @After
    public void restore() {
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        Gdx.app = app;
        Gdx.files = files;
    }

    /**
     * Adds one item to each of collectors 0 to idiots-1, so buy(n) buys the first n collectors;
     * repeating a call adds another item to each.
     */
    private void buy(int idiots) {
        for (int i = 0; i < idiots; i++) {
            game.addItemForCollector(i, 1);
        }
    }

    @Test
    public void blackJackPlaysAtOnceThenWaitsItsDelayUnlessPaidForWithDrugs() {
        long delay = config.getBlackJackDelay();
        assertTrue(model.blackJackIsActive());
        model.resetBlackJack();
        assertFalse(model.blackJackIsActive());
        // The one-unit slack allows for time passing between the reset and the read.
        assertTrue(model.getBlackJackRemains() >= delay - 1 && model.getBlackJackRemains() <= delay);
        long next = model.getNextBlackJackTime();
        model.resetBlackJack();
        assertEquals("only a game played starts the wait again", next, model.getNextBlackJackTime());

        BigInteger price = BigInteger.valueOf(config.getBlackJackDrugsPrize());
        // Sets the balance to exactly one below the price, whatever it was.
        model.addDrugs(price.subtract(BigInteger.ONE).subtract(model.getDrugs()));
        assertFalse(game.activateBlackJackForDrugs());
        assertFalse(model.blackJackIsActive());
        assertEquals(price.subtract(BigInteger.ONE), model.getDrugs());
        model.addDrugs(1);
        assertTrue(game.activateBlackJackForDrugs());
        assertTrue(model.blackJackIsActive());
        assertEquals(BigInteger.ZERO, model.getDrugs());

        // The offline limit is in seconds and background time in milliseconds; an absence of
        // exactly the limit keeps black jack active, one second more does not.
        model.setBackgroundTime(config.getBlackJackTimeOfflineForActivate() * 1000);
        assertTrue(model.blackJackIsActive());
        model.setBackgroundTime((config.getBlackJackTimeOfflineForActivate() + 1) * 1000);
        assertFalse("a longer absence starts the wait", model.blackJackIsActive());
    }

    @Test
    public void blackJackPrizesStayInTheirRangesOverTheBoughtIdiotsAndArePaidOut() {
        // Two collectors are bought so boost targets and idiot prizes range over ids 0 and 1.
        buy(2);
        Set<Object> drugs = new HashSet<>();
        Set<Object> counts = new HashSet<>();
        Set<Object> values = new HashSet<>();
        Set<Object> idiots = new HashSet<>();
        // Index 0 draws a boost, 1 drugs and 2 idiots; 400 draws are expected to hit every value
        // of each range.
        for (int i = 0; i < 400; i++) {
            BoostPrise boost = (BoostPrise) game.getNextBlackJackPrice(0);
            assertEquals(120, boost.boost.getReloadTime(), 0);
            values.add(boost.boost.value);
            idiots.add(boost.collectorId);
            ResourcePrice resource = (ResourcePrice) game.getNextBlackJackPrice(1);
            assertSame(GameManager.Goods.DRUGS, resource.good);
            drugs.add(resource.value.intValue());
            IdiotsPrise prize = (IdiotsPrise) game.getNextBlackJackPrice(2);
            counts.add(prize.count);
            idiots.add(prize.idiotsId);
        }
        assertEquals(range(config.getMinBoostValue(), config.getMaxBoostValue()), values);
        // The drug range excludes its maximum, while boost values and idiot counts include theirs.
        assertEquals(range(config.getMinBlackJackDrugsPrize().intValue(), config.getMaxBlackJackDrugsPrize().intValue() - 1), drugs);
        assertEquals(range(config.getMinBlackJackIdiotsPrize(), config.getMaxBlackJackIdiotsPrize()), counts);
        assertEquals(range(0, 1), idiots);

        BigInteger before = model.getDrugs();
        game.activatePrise(new ResourcePrice(GameManager.Goods.DRUGS, BigInteger.valueOf(7)));
        assertEquals(before.add(BigInteger.valueOf(7)), model.getDrugs());
        // Collector 1 held one item from buy(2); three more make four.
        game.activatePrise(new IdiotsPrise(1, 3));
        assertEquals(4, model.getCollectorById(1).getItemsCount());
        game.activatePrise(game.getNextBlackJackPrice(0));
        assertEquals(0, BigDecimal.valueOf(config.getBoostToBrainMultiplier()).compareTo(model.getAllBoosts()));
    }

    /**
     * Boxes the integers from to to, both included, into a set that compares equal to the sets of
     * drawn values.
     */
    private static Set<Object> range(int from, int to) {
        Set<Object> range = new HashSet<>();
        for (int i = from; i <= to; i++) {
            range.add(i);
        }
        return range;
    }

    @Test
    public void rubbyRocksForItsTimeStacksWhenWokenAgainUpToItsMaximumAndThenSleeps() {
        List<Boolean> rocks = new ArrayList<>();
        subscriptions.add(game.getRubbyEvents().subscribe(rocks::add));
        float time = config.getRubbyTime();
        float max = config.getMaxRubyTime();
        assertFalse(model.isRubbyRun());
        // Before Rubby runs, computeBoosts(1) is zero; while it runs it equals the configured
        // Rubby bonus.
        assertEquals(0, game.computeBoosts(1), 0);
        game.resetRubby();
        assertTrue(model.isRubbyRun());
        assertEquals(time, model.getRubbyTime(), 0.001);
        assertEquals(config.getRubbyBonus(), game.computeBoosts(1), 0.001);
        model.act(10);
        game.resetRubby();
        // After 10 s, a reset adds a full time to what is left: 2 * time - 10, capped at the
        // maximum.
        assertEquals(Math.min(2 * time - 10, max), model.getRubbyTime(), 0.001);
        game.resetRubby();
        game.resetRubby();
        assertEquals(max, model.getRubbyTime(), 0.001);
        // One second short of the maximum Rubby still runs; the last second stops it.
        model.act(max - 1);
        assertTrue(model.isRubbyRun());
        model.act(1);
        assertFalse(model.isRubbyRun());
        // One true per reset and a single false when Rubby stops.
        assertEquals(Arrays.asList(true, true, true, true, false), rocks);
    }

    @Test
    public void theLuckyOfferArmsOnBuyingTheLuckyIdiotOncePerTravelAndLastsItsTime() {
        List<Boolean> offers = new ArrayList<>();
        subscriptions.add(game.getLuckyEvents().subscribe(offers::add));
        // buy(getLuckyIdiots()) differs from the first call only by buying collector
        // getLuckyIdiots()-1 for the first time, which arms the offer.
        buy(config.getLuckyIdiots() - 1);
        assertFalse(game.canBuyLuckyPack());
        buy(config.getLuckyIdiots());
        assertTrue(game.canBuyLuckyPack());
        assertEquals(config.getLuckyTime(), model.getLuckyTime(), 0.001);
        // The offer lasts exactly getLuckyTime: one second short it is still open, one more ends
        // it.
        model.act(config.getLuckyTime() - 1);
        assertTrue(game.canBuyLuckyPack());
        model.act(1);
        assertFalse(game.canBuyLuckyPack());
        buy(config.getLuckyIdiots());
        assertFalse("once per travel", game.canBuyLuckyPack());

        // The sacrifice starts a new travel, after which buying the same collector arms the offer
        // once more.
        game.sacrifice();
        buy(config.getLuckyIdiots());
        assertTrue(game.canBuyLuckyPack());
        game.disableLucky();
        assertFalse(game.canBuyLuckyPack());
        assertEquals(Arrays.asList(true, false, false, true, false), offers);
    }

    @Test
    public void aTravelNeedsTheOpenIdiotsBoughtAndTradesTheFarmForBrainsAndAPartThatUnlocksTheNextIdiot() {
        int open = config.getOpenIdiotsForSacrifice();
        // Buying collectors up to getOpenIdiotsForSacrifice is what allows a sacrifice; one short
        // is refused.
        buy(open - 1);
        assertFalse(game.canSacrifice());
        buy(open);
        assertTrue(game.canSacrifice());
        // Energy is added so the brains a sacrifice would give are above zero.
        model.addEnergy(1000);
        BigInteger up = game.getUpBrains();
        assertTrue(up.signum() > 0);
        BigInteger brains = model.getBrains();

        game.sacrifice();
        assertEquals(brains.add(up), model.getBrains());
        assertEquals(1, model.getSacrificeCount());
        assertEquals(BigInteger.ZERO, model.getEnergy());
        for (Collector collector : model.getCollectors()) {
            assertEquals(0, collector.getItemsCount());
        }
        // The boost after a sacrifice is computeBrainBoost of the brains it gave.
        assertEquals(model.computeBrainBoost(up), model.getBoost());
        // Collector open+1 starts locked and needs parts; each sacrifice adds one.
        Collector next = model.getCollectorById(open + 1);
        assertFalse(next.isUnlocked());
        assertEquals(1, model.getParts());
        // sacrifice is called without checking canSacrifice, so the remaining parts come from
        // repeated calls; once the collector unlocks, parts return to zero.
        for (int i = 1; i < next.getNeededParts(); i++) {
            game.sacrifice();
        }
        assertTrue(next.isUnlocked());
        assertEquals(0, model.getParts());
    }
}
