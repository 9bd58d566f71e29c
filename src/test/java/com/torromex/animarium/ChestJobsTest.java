/*
 * Robolectric tests of the chest loop, driven partly by taps at fixed screen points and partly by
 * setting GameModel directly. Lifts fill slots in order from slot 0. Once three chests are
 * waiting, a new chest forces a choice between opening it for drugs and selling it. The helpers
 * shortcut the lift by setting progress near full, tap slots at computed positions, page through
 * the opening show with a loop guard, and total a chest's drug prizes so tests can check the
 * balance.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Chest;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.model.pricses.ChestPrise;
import com.torromex.animarium.model.pricses.ResourcePrice;
import com.torromex.host.Device;

import java.math.BigInteger;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chests: slots, the lift, the chest popup, the forced choice, the opening show and the sale reward. */
@RunWith(RobolectricTestRunner.class)
public class ChestJobsTest {

    /** The app after its tutorial, the tutorial's first big screen tapped away. */
    static Device start() {
        Device phone = Play.afterTutorial();
        // The tutorial's first big screen can still be up; one tap in the middle and a second's
        // wait clear it.
        if (phone.screen().contains("TutorialScreen")) {
            phone.tap(160, 300);
            phone.waitSeconds(1f);
        }
        return phone;
    }

    static GameModel model() {
        return GameManager.getInstance().getGameModel();
    }

    /** The lift pulls up the next chest, as when the player's collects fill its progress. */
    static void liftChest(Device phone) {
        // Setting 99 and resetting the timer lets the 1.3 s wait carry progress past full, since
        // progress rises on its own, as the first test shows from 40.
        model().setProgress(99);
        model().resetProgressTimer();
        phone.waitSeconds(1.3f);
    }

    /** Taps chest slot {@code i}. */
    static void tapSlot(Device phone, int i) {
        // The slot x is 56 + 65·i + 36, giving 92 for slot 0, 157 for slot 1 and 222 for slot 2; y
        // is 423 for every slot.
        phone.tap(56 + 65 * i + 36, 423);
        phone.waitSeconds(0.5f);
    }

    /** Taps "Next" on every page of the opening show until it closes. */
    static int pageThroughTheShow(Device phone) {
        int pages = 0;
        while (phone.screen().contains("OpeningChestActor")) {
            // pages is tested before it is incremented, so up to 8 Next taps pass and a ninth loop
            // fails instead of spinning forever.
            assertTrue("the show ends after its last prize", pages++ < 8);
            phone.tap("Next");
            phone.waitSeconds(1f);
        }
        return pages;
    }

    static BigInteger drugsInside(Chest chest) {
        BigInteger drugs = BigInteger.ZERO;
        for (ChestPrise prise : chest.getPrises()) {
            // Only resource prizes of the DRUGS good count, so a chest without drug prizes gives
            // ZERO.
            if (prise instanceof ResourcePrice && ((ResourcePrice) prise).good == GameManager.Goods.DRUGS) {
                drugs = drugs.add(((ResourcePrice) prise).value);
            }
        }
        return drugs;
    }

    @Test
    public void theLiftFillsWithProgressAndPullsAChestIntoAFreeSlot() {
        Device phone = start();
        // Tapping the empty lift shows its hint.
        phone.tap(25, 470);
        phone.waitSeconds(0.5f);
        Play.shows(phone, "Collect energy to pull up a chest");

        model().setProgress(40);
        model().resetProgressTimer();
        phone.waitSeconds(0.5f);
        assertTrue(model().getProgress() > 40);
        // The label is progress rounded to a whole percent in the default locale, quoted as the
        // dump prints labels.
        Play.shows(phone, String.format(Locale.getDefault(), "\"%.0f %%\"", model().getProgress()));

        liftChest(phone);
        // The first chest lands in slot 0, and the lift's label falls back to 0 %.
        assertNotNull(model().getChests()[0]);
        assertNull(model().getChests()[1]);
        Play.shows(phone, "\"0 %\"");
        tapSlot(phone, 0);
        Play.shows(phone, "New chest");
        Play.shows(phone, "Start opening");
    }

    @Test
    public void aChestStartsOpeningThenOpensInAShowOfItsPrizesPageByPage() {
        Device phone = start();
        liftChest(phone);
        Chest chest = model().getChests()[0];
        tapSlot(phone, 0);
        phone.tap("Start opening");
        phone.waitSeconds(0.5f);
        // Starting to open puts the chest in PROCESS and shows a countdown.
        assertEquals(Chest.State.PROCESS, chest.getState());
        Play.shows(phone, "Opens in 00:00:0");

        // Waiting the chest's open time plus half a second makes it READY.
        phone.waitSeconds(chest.getOpenTime() + 0.5f);
        assertEquals(Chest.State.READY, chest.getState());
        Play.shows(phone, "\"Open\"");
        BigInteger drugs = model().getDrugs();
        tapSlot(phone, 0);
        phone.waitSeconds(1.5f);
        Play.shows(phone, "OpeningChestActor");
        // Tapping a ready chest empties its slot at once; the show then has one page per prize.
        assertNull(model().getChests()[0]);
        assertEquals(chest.getPrises().size(), pageThroughTheShow(phone));
        assertEquals("the drugs prize lands", drugs.add(drugsInside(chest)), model().getDrugs());
    }

    @Test
    public void aChestOpensNowForDrugsOrForDrugsWhileItOpens() {
        Device phone = start();
        liftChest(phone);
        liftChest(phone);
        liftChest(phone);
        BigInteger drugs = model().getDrugs();
        Chest second = model().getChests()[1];
        // The taps below use the two-half popup layout, asserted here through isEasy being false.
        assertFalse(second.isEasy());
        tapSlot(phone, 1);
        phone.tap(165, 45); // "Start opening", just right of the divider between the two halves
        phone.waitSeconds(0.5f);
        assertEquals(Chest.State.PROCESS, second.getState());
        // Starting to open costs no drugs.
        assertEquals(drugs, model().getDrugs());
        phone.tap(263, 120);
        phone.waitSeconds(0.5f);
        assertEquals(Chest.State.READY, second.getState());
        int price = second.getData().openChestDrugsPrise;
        // Finishing early while opening costs exactly openChestDrugsPrise.
        assertEquals(drugs.subtract(BigInteger.valueOf(price)), model().getDrugs());

        Chest third = model().getChests()[2];
        tapSlot(phone, 2);
        // Open now on an unopened chest goes straight to the show, clearing slot 2 and marking the
        // chest OPENED.
        phone.tap(157, 45); // "Open now", just left of the divider
        phone.waitSeconds(1.5f);
        Play.shows(phone, "OpeningChestActor");
        assertNull(model().getChests()[2]);
        assertSame(Chest.State.OPENED, third.getState());
    }

    @Test
    public void aSoldChestPaysItsShareOfEnergyTimesTheAdMultiplierAfterTheAd() {
        Device phone = start();
        liftChest(phone);
        liftChest(phone);
        // The final check takes energy after this line to be exactly 1000.
        model().addEnergy(990);
        Chest second = model().getChests()[1];
        tapSlot(phone, 1);
        phone.tap("Sell");
        phone.waitSeconds(0.5f);
        assertNull(model().getChests()[1]);
        // burnPrise is a percent of that 1000. For example, a burnPrise of 5 gives 50, which is
        // shown and paid doubled as 100.
        BigInteger payout = BigInteger.valueOf(1000L * second.getData().burnPrise / 100);
        Play.shows(phone, "\"" + payout.multiply(BigInteger.valueOf(2)) + "\"");
        Play.shows(phone, "\"Take\"");
        phone.tap("Free");
        phone.waitSeconds(0.5f);
        // After Free, energy is 1000 plus the doubled payout, and the reward popup has closed.
        assertEquals(BigInteger.valueOf(1000).add(payout.multiply(BigInteger.valueOf(2))), model().getEnergy());
        assertFalse(phone.screen().contains("ChestThrowingRewardActor"));
    }

    @Test
    public void aNewChestWithNoFreeSlotMustBeOpenedForDrugsOrSold() {
        Device phone = start();
        // Three lifts fill the slots, and the fourth chest has nowhere to go.
        for (int i = 0; i < 4; i++) {
            liftChest(phone);
        }
        Play.shows(phone, "No free chest slot");
        // A tap in the middle does not dismiss the forced choice.
        phone.tap(160, 300);
        phone.waitSeconds(0.5f);
        Play.shows(phone, "No free chest slot");
        Chest kicked = model().getNextChest();
        BigInteger drugs = model().getDrugs();
        int level = model().getLevel();
        phone.tap("Open now");
        phone.waitSeconds(1.5f);
        Play.shows(phone, "OpeningChestActor");
        // Open now charges the chest's price, adds its drug prizes and raises the level by one.
        assertEquals(drugs.subtract(BigInteger.valueOf(kicked.getData().openChestDrugsPrise)).add(drugsInside(kicked)),
                model().getDrugs());
        assertEquals(level + 1, model().getLevel());
        pageThroughTheShow(phone);

        // Energy is raised by 990 before the next forced choice, which is answered with Sell this
        // time.
        model().addEnergy(990);
        liftChest(phone);
        Play.shows(phone, "No free chest slot");
        phone.tap("Sell");
        phone.waitSeconds(0.5f);
        // Selling also raises the level by one; Take then adds energy and closes the choice.
        assertEquals(level + 2, model().getLevel());
        phone.tap("Take");
        phone.waitSeconds(0.5f);
        assertTrue(model().getEnergy().compareTo(BigInteger.valueOf(1000)) > 0);
        assertFalse(phone.screen().contains("No free chest slot"));
    }
}
