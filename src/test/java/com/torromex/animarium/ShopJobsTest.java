/*
 * Tests the boost shop and the donate shop, reached from the carousel once Jo is bought. inShop
 * centres the shop car if needed and taps its button, and tab switches tabs by tapping fixed
 * points along one row. absent asserts that a text is missing from the screen dump. The tests buy
 * items with energy, brains or drugs, then watch the charged balance, the boosts that start and
 * the labels, badges and overlays that come and go.
 */
package com.torromex.animarium;

import static com.torromex.animarium.CollectorJobsTest.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.view.actors.ArtifactsActor;
import com.torromex.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;

/** The boost shop and the donate shop, opened from the carousel's shop car. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * Positions of the tab row and of each tab's centre, in the coordinates phone.tap takes.
     */
    private static final float TAB_Y = 26, ENERGY_TAB = 139, BRAINS_TAB = 181, DRUGS_TAB = 223;

    /** The shop, entered by the centred car's "Come in" button once Jo is bought. */
    static Device inShop(Device phone) {
        // The carousel is tapped only when another car is centred, so calling inShop again with
        // the shop already in the middle leaves it in place.
        if (!CollectorJobsTest.centred(phone).equals("Shop")) {
            phone.tap(300, CollectorJobsTest.CAROUSEL_Y);
            phone.waitSeconds(0.5f);
        }
        phone.tap("Come in");
        phone.waitSeconds(0.5f);
        Play.shows(phone, "ShopActor");
        return phone;
    }

    private static void tab(Device phone, float x) {
        phone.tap(x, TAB_Y);
        phone.waitSeconds(0.5f);
    }

    private static void absent(Device phone, String text) {
        String screen = phone.screen();
        assertFalse("the screen shows \"" + text + "\":\n" + screen, screen.contains(text));
    }

    @Test
    public void tabsListTheirArtifactsAndTheCrossCloses() {
        Device phone = inShop(CollectorJobsTest.withJo(0));
        // The default tab lists Jo's own boosts. The quotes match a label's text exactly as the
        // screen dump prints it.
        Play.shows(phone, "\"Jo earns x2\"");
        Play.shows(phone, "\"Jo stores energy without limit\"");
        tab(phone, ENERGY_TAB);
        Play.shows(phone, "\"All idiots earn x2\"");
        absent(phone, "Jo stores energy");
        tab(phone, BRAINS_TAB);
        Play.shows(phone, "\"Send idiots away on the aircat first\"");
        Play.shows(phone, "\"All idiots earn x2\"");
        tab(phone, DRUGS_TAB);
        Play.shows(phone, "\"Skip 10m\"");
        absent(phone, "All idiots");
        phone.tap(40, 20);
        phone.waitSeconds(0.5f);
        absent(phone, "ShopActor");
    }

    @Test
    public void energyPricesAreChargedAtOnceAndTheBoostRuns() {
        Device phone = inShop(CollectorJobsTest.withJo(0));
        phone.tap("Jo earns x2");
        phone.waitSeconds(0.5f);
        Play.shows(phone, "\"Purchase failed\"");
        // With no energy the purchase fails and Jo's inner boost stays 0. After 100 energy is
        // added, the same tap takes it all, leaving 0, and the boost becomes 2.
        assertEquals(0, CollectorJobsTest.collector(0).computeInnerBoost());
        model().addEnergy(100);
        phone.tap("Jo earns x2");
        phone.waitSeconds(2);
        assertEquals(BigInteger.ZERO, model().getEnergy());
        assertEquals(2, CollectorJobsTest.collector(0).computeInnerBoost());
        Play.shows(phone, "ClockActor");
        Play.shows(phone, "\"00:00:5");
    }

    @Test
    public void pricesFollowTheBalanceOnTheTabShownAlsoWhenTheShopOpensAgain() {
        Device phone = inShop(CollectorJobsTest.withJo(0));
        Label suggested = Scene.label(Scene.find(phone, ArtifactsActor.class), "100");
        tab(phone, ENERGY_TAB);
        Label shown = Scene.label(Scene.find(phone, ArtifactsActor.class), "100");
        phone.tap(40, 20);
        phone.waitSeconds(0.5f);
        inShop(phone);
        // shown was found on the energy tab before the shop closed and reopened. It is gray at 0
        // energy and turns blue once 100 is added, so the same label object keeps following the
        // balance.
        assertEquals(Common.getGrayColor(), shown.getColor());
        model().addEnergy(100);
        assertEquals(Common.getBlueColor(), shown.getColor());
        assertEquals("a tab that was left still follows the balance", Common.getGrayColor(), suggested.getColor());
    }

    @Test
    public void brainPricesAreChargedAtOnceAfterATravel() {
        Device phone = CollectorJobsTest.withJo(0);
        GameManager.getInstance().sacrifice();
        // Adding the difference to 100 sets the brain balance to exactly 100, whatever the travel
        // gave; the purchase then leaves 90, a price of 10.
        model().addBrains(100 - model().getBrains().longValue());
        inShop(phone);
        tab(phone, BRAINS_TAB);
        phone.tap("All idiots earn x2");
        phone.waitSeconds(1);
        assertEquals(BigInteger.valueOf(90), model().getBrains());
        assertTrue(model().getActivatedBoosts().contains("EXTRACTION_IMPROVE_FOREVER"));
        // The boost is compared as a double with zero tolerance, so the boost for all must be
        // exactly 2.
        assertEquals(2, GameManager.getInstance().computeBoosts(0), 0);
    }

    @Test
    public void drugPricesGoThroughTheRebuyPopupAndATimeSkipShowsItsOverlay() {
        Device phone = inShop(CollectorJobsTest.withJo(0));
        tab(phone, DRUGS_TAB);
        BigInteger drugs = model().getDrugs();
        phone.tap("Skip 10m");
        phone.waitSeconds(0.5f);
        Play.shows(phone, "RebuyActor");
        phone.tap(CollectorJobsTest.CENTRE_X, 20); // continue
        phone.waitSeconds(0.5f);
        // The skip costs 20 drugs, charged only after the rebuy popup is continued.
        assertEquals(drugs.subtract(BigInteger.valueOf(20)), model().getDrugs());
        Play.shows(phone, "TimeWasteActor");
        phone.waitSeconds(4);
        absent(phone, "TimeWasteActor");

        phone.tap("Jo stores energy without limit"); // 15 drugs, 10 left
        phone.waitSeconds(0.5f);
        phone.tap(CollectorJobsTest.CENTRE_X, 20);
        phone.waitSeconds(0.5f);
        Play.shows(phone, "DonateShopActor");
        // With too few drugs the continue button opens the donate shop instead of buying, so the
        // balance stays at ten.
        assertEquals(BigInteger.TEN, model().getDrugs());
    }

    @Test
    public void theDonateShopShowsConfigPricesAndClosesByCrossAndBack() {
        Device phone = inShop(CollectorJobsTest.withJo(0));
        phone.tap(280, 20); // "+"
        phone.waitSeconds(0.5f);
        for (String price : new String[]{"\"0.99$\"", "\"4.99$\"", "\"9.99$\"", "\"2.99$\"", "\"Best choice\"", "\"No ads\""}) {
            Play.shows(phone, price);
        }
        absent(phone, "1.99$");
        phone.tap(CollectorJobsTest.CENTRE_X, 20); // ×
        phone.waitSeconds(0.5f);
        absent(phone, "DonateShopActor");
        Play.shows(phone, "ShopActor");
        phone.tap(280, 20);
        phone.waitSeconds(0.5f);
        Play.shows(phone, "DonateShopActor");
        // Back closes only the donate shop, leaving the boost shop under it.
        phone.back();
        phone.waitSeconds(0.5f);
        absent(phone, "DonateShopActor");
        Play.shows(phone, "ShopActor");
    }

    @Test
    public void theBoostBadgeShowsABoostForAllUntilItEnds() {
        // 10 000 energy is enough to buy the boost for all on the energy tab.
        Device phone = inShop(CollectorJobsTest.withJo(10_000));
        tab(phone, ENERGY_TAB);
        phone.tap("All idiots earn x2");
        phone.waitSeconds(0.5f);
        phone.tap(40, 20);
        phone.waitSeconds(0.5f);
        Play.shows(phone, "\"×2\"");
        // Skipping ten minutes ends the timed boost, so the ×2 badge must be gone once the overlay
        // has played.
        inShop(phone); // ten minutes go by
        tab(phone, DRUGS_TAB);
        phone.tap("Skip 10m");
        phone.waitSeconds(0.5f);
        phone.tap(CollectorJobsTest.CENTRE_X, 20);
        phone.waitSeconds(4.5f);
        phone.tap(40, 20);
        phone.waitSeconds(0.5f);
        absent(phone, "\"×2\"");
    }
}
