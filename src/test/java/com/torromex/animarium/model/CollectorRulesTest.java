/*
 * Checks collector purchases and milestone bonuses, timed and permanent artifact boosts, the
 * artifact shop and artifact ordering, played through GameManager on config.json. Before each test
 * the config is installed, libGDX is faked as Android with local files in a temporary folder, and
 * the tutorial is moved to its end. After each test Gdx.app and Gdx.files are set to null.
 */
package com.torromex.animarium.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.artifact.Artifact;
import com.torromex.animarium.model.artifact.ShopArtifactType;
import com.torromex.animarium.model.events.ArtifactEvent;
import com.torromex.animarium.model.tutorial.Tutorial;
import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the collector jobs rest on, played through GameManager on config.json. */
public class CollectorRulesTest {
    @Rule
    public TemporaryFolder local = new TemporaryFolder();

    private GameManager game;
    private GameModel model;

    @Before
    public void newGame() throws Exception {
        GameConfig.setInstance(new ObjectMapper().readValue(new File("src/main/assets/config.json"), GameConfig.class));
        // What GameManager asks of libGDX: the platform type (Android) and local files (a temporary folder).
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> method.getName().equals("getType") ? Application.ApplicationType.Android : null);
        Gdx.files = (Files) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Files.class},
                (proxy, method, args) -> new FileHandle(new File(local.getRoot(), (String) args[0])));
        game = GameManager.getInstance();
        game.postUpdateConfig();
        // Moving the tutorial to END lets the tests buy and act as in normal play.
        game.nextTutorialStep(Tutorial.END);
        model = game.getGameModel();
    }

    @After
    public void noPlatform() {
        Gdx.app = null;
        Gdx.files = null;
    }

    /**
     * Linear search by name; a name not in the config fails the test with an AssertionError
     * carrying that name.
     */
    private static Artifact artifact(String name) {
        for (Artifact artifact : GameConfig.getInstance().getArtifacts()) {
            if (artifact.getName().equals(name)) {
                return artifact;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void pricesGrowFromTheConfigAndMilestonesGiveTheirBonuses() {
        CollectorData jo = GameConfig.getInstance().getIdiots().get(0);
        Collector collector = model.getCollectorById(0);
        assertEquals(jo.unlockPrice, collector.getItemPrice());

        // Sets energy to exactly the unlock price, so the purchase leaves zero and a second one
        // must fail.
        model.addEnergy(jo.unlockPrice.subtract(model.getEnergy()));
        assertTrue(game.buyItemForCollector(0));
        assertEquals(BigInteger.ZERO, model.getEnergy());
        assertFalse("no energy, no purchase", game.buyItemForCollector(0));
        assertEquals(1, collector.getItemsCount());

        BigInteger drugs = model.getDrugs();
        // The drug purchase adds a second item, so the collector holds two before the milestone
        // steps.
        assertTrue(game.buyDragsItemForCollector(0));
        assertEquals(drugs.subtract(jo.drugsPrice), model.getDrugs());
        model.addDrugs(model.getDrugs().negate());
        assertFalse("no drugs, no purchase", game.buyDragsItemForCollector(0));

        List<Collector.Event> events = new ArrayList<>();
        game.getCollectorEvents().subscribe(event -> events.add(event.event));
        // Two plus seven makes nine items, no milestone yet; the next item reaches ten and SPEED.
        game.addItemForCollector(0, 7);
        assertFalse(events.contains(Collector.Event.BOOST));
        game.addItemForCollector(0, 1);
        assertTrue("10 items: SPEED", events.contains(Collector.Event.BOOST));
        assertEquals(BonusType.SPEED, collector.getLastBonus());
        // Fifteen more make 25, which reached INCOME; the next milestone is at 50.
        game.addItemForCollector(0, 15);
        assertEquals(BonusType.INCOME, collector.getLastBonus());
        assertEquals(50, collector.getNextBonusValue());
        assertEquals(25, collector.getItemsCount());
        // The price grows exponentially with items after the first: 25 items give price *
        // e^(priceMultiplier * 24).
        BigInteger price = jo.price.multiply(BigDecimal.valueOf(Math.exp(jo.priceMultiplier * 24))).toBigInteger();
        assertEquals(price, collector.getItemPrice());

        // Half the config time is one cycle after SPEED; it pays reward x items x 1.5 after INCOME.
        model.act(jo.time / 2);
        assertEquals(jo.reward.multiply(BigInteger.valueOf(25 * 3)).divide(BigInteger.valueOf(2)), collector.getValue());
    }

    @Test
    public void timedBoostsEndAfterTheirTimeAndForeverBoostsStay() {
        // Enough energy and brains to buy the three artifacts below.
        model.addEnergy(1_000_000);
        model.addBrains(1_000);
        game.addItemForCollector(0, 1);
        Collector jo = model.getCollectorById(0);
        List<ArtifactEvent> returned = new ArrayList<>();
        // Only RETURN events are kept, one per timed artifact that ends.
        game.getArtifactsUpdate().filter(event -> event.type == ArtifactEvent.Type.RETURN).subscribe(returned::add);

        Artifact one = artifact("EXTRACTION_IMPROVE_JO");
        Artifact all = artifact("EXTRACTION_IMPROVE_ALL");
        Artifact forever = artifact("EXTRACTION_IMPROVE_FOREVER");
        assertTrue(game.buyArtifact(one));
        assertTrue(game.buyArtifact(all));
        assertTrue(game.buyArtifact(forever));
        // Jo's own artifact counts in computeInnerBoost; the all-collector and forever artifacts
        // count in computeBoosts.
        assertEquals(one.getValue(), jo.computeInnerBoost(), 0);
        assertEquals(all.getValue() + forever.getValue(), game.computeBoosts(0), 0);

        // One time unit before its end Jo's boost holds; two more pass the end.
        model.act(one.getTime() - 1);
        assertEquals(one.getValue(), jo.computeInnerBoost(), 0);
        assertTrue("nobody collects: Jo is full", jo.isFull());
        model.act(2);
        assertEquals("Jo's timed boost ended", 0, jo.computeInnerBoost());
        assertEquals(one.getName(), returned.get(0).artifactName);

        // Total time now equals the all-collector artifact's time plus one, so it ends as well.
        model.act(all.getTime() - one.getTime());
        assertEquals("the boost for all ended, the forever one stays", forever.getValue(), game.computeBoosts(0), 0);
        assertEquals(2, returned.size());

        model.act(100_000);
        assertEquals(forever.getValue(), game.computeBoosts(0), 0);
    }

    private static List<String> names(List<Artifact> artifacts) {
        List<String> names = new ArrayList<>();
        for (Artifact artifact : artifacts) {
            names.add(artifact.getName());
        }
        return names;
    }

    @Test
    public void theShopOffersWhatItsRequirementsAllowAndSellsEachBoostOnce() {
        assertEquals(Arrays.asList("EXTRACTION_IMPROVE_JO", "EXTRACTION_IMPROVE_ALL"), names(game.getShopBoosts(ShopArtifactType.ENERGY)));
        assertEquals(Arrays.asList("EXTRACTION_IMPROVE_JO", "ALLOW_ACCUMULATE_JO"), names(game.getShopBoosts(ShopArtifactType.SUGGEST)));
        // Buying Sofy lets her artifact into the energy list, placed by price.
        game.addItemForCollector(1, 1);
        assertEquals("Sofy bought: her artifact joins, by price",
                Arrays.asList("EXTRACTION_IMPROVE_JO", "ADD_IDIOTS_SOFY", "EXTRACTION_IMPROVE_ALL"), names(game.getShopBoosts(ShopArtifactType.ENERGY)));

        model.addEnergy(1_000);
        model.addBrains(1_000);
        game.addItemForCollector(0, 1);
        // Collector 0 must be bought before its artifact sells.
        assertTrue(game.buyArtifact(artifact("EXTRACTION_IMPROVE_JO")));
        BigInteger energy = model.getEnergy();
        assertFalse("bought once", game.buyArtifact(artifact("EXTRACTION_IMPROVE_JO")));
        assertEquals(energy, model.getEnergy());
        assertEquals("the suggestion moves on", Arrays.asList("ADD_IDIOTS_SOFY", "ALLOW_ACCUMULATE_JO"), names(game.getShopBoosts(ShopArtifactType.SUGGEST)));

        Artifact skip = artifact("TIME_WASTE_10M");
        // Sets drugs to exactly twice the time skip's price, so two purchases leave zero.
        model.addDrugs(skip.getDrugsPrice().shiftLeft(1).subtract(model.getDrugs()));
        assertTrue(game.buyArtifactForDrugs(skip));
        assertTrue("ten minutes went by: Sofy filled up", model.getCollectorById(1).isFull());
        assertTrue("a time skip can be bought again", game.buyArtifactForDrugs(skip));
        assertEquals(BigInteger.ZERO, model.getDrugs());
        // With no drugs left the purchase is refused.
        assertFalse("short of drugs", game.buyArtifactForDrugs(artifact("ALLOW_ACCUMULATE_JO")));
    }

    @Test
    public void artifactsWhoseDataNamesNoTypeSortByTheTypeOfTheirPriceThenByPrice() throws Exception {
        List<Artifact> artifacts = new ArrayList<>(Arrays.asList(new ObjectMapper().readValue(
                "[{\"name\": \"TIME_WASTE_10M\", \"drugsPrice\": 20}, {\"name\": \"EXTRACTION_IMPROVE_ALL\", \"energyPrice\": 2000},"
                        + " {\"name\": \"ADD_IDIOTS_ANGUS\", \"brainPrice\": 5}, {\"name\": \"EXTRACTION_IMPROVE_JO\", \"energyPrice\": 100}]",
                Artifact[].class)));
        // The expected order is energy prices first, lowest first, then brain prices, then drug
        // prices.
        artifacts.sort(new Artifact.comparator());
        assertEquals(Arrays.asList("EXTRACTION_IMPROVE_JO", "EXTRACTION_IMPROVE_ALL", "ADD_IDIOTS_ANGUS", "TIME_WASTE_10M"), names(artifacts));
    }
}
