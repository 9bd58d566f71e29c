/*
 * Drives the main screen's collector carousel and its buy buttons with touch input on a
 * Robolectric device, then checks the game model and the text dump of the screen. Each test starts
 * from withJo, which leaves the tutorial, adds energy to the model and taps the energy button
 * once, so the carousel holds Jo, the shop car and Sofy in that order. centred and badge read the
 * dump with the two patterns. longPressAndDrag and touch send raw Android motion events at the
 * carousel's height. The model is read through the GameManager singleton, so assertions see the
 * same state the taps change.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.model.CollectorData;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.view.widgets.SpeedDiscreteScrollPane;
import com.torromex.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The collector carousel and its buttons, played by touches from the main screen after the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class CollectorJobsTest {
    /**
     * Matches one indented carousel line of the dump as class, name, x, a y of 110, width and a
     * height of 140; x may be negative for an element scrolled past the left edge.
     */
    private static final Pattern ELEMENT = Pattern.compile("(?m)^ +(?:CollectorActor|ShopCarActor) (\\S+) (-?\\d+) 110 (\\d+) 140$");
    /**
     * Finds the shop car at its fixed bounds and captures the first quoted text after it, which
     * must be all digits because the run of non-quote characters cannot step past a quote.
     */
    private static final Pattern BADGE = Pattern.compile("ShopCarActor Shop 107 110 106 140\n[^\"]*\"(\\d+)\"");
    /**
     * Touch points in the device's coordinates: both buy buttons sit at BUY_Y, CENTRE_X is the
     * middle the carousel snaps elements to, and CAROUSEL_Y is the height of the row that taps and
     * drags use.
     */
    static final float BUY_X = 110, BUY_Y = 37, DRUGS_X = 222, CENTRE_X = 160, CAROUSEL_Y = 180;

    /** The main screen after the tutorial, with Jo bought by a tap: the shop car and Sofy join the carousel. */
    static Device withJo(long energy) {
        Device phone = Play.afterTutorial();
        // The check makes the extra tap only when the tutorial screen is still listed in the dump
        // after the jump.
        if (phone.screen().contains("TutorialScreen")) {
            phone.tap(CENTRE_X, 300); // the first step's big screen, shown before the jump
            phone.waitSeconds(0.5f);
        }
        // The energy goes straight into the model before the purchase tap;
        // shortOfEnergyTheRebuyPopupBuysForDrugs relies on passing 0 leaving the energy at zero
        // once Jo is bought.
        model().addEnergy(energy);
        // One tap of the energy button buys Jo, and the half-second wait lets the carousel add its
        // new elements before the caller reads the dump.
        phone.tap(BUY_X, BUY_Y);
        phone.waitSeconds(0.5f);
        return phone;
    }

    static GameModel model() {
        return GameManager.getInstance().getGameModel();
    }

    /**
     * Collectors are looked up by id: the tests read 0 as Jo and 1 as Sofy.
     */
    static Collector collector(int id) {
        return model().getCollectorById(id);
    }

    /** The carousel element centred on the screen. */
    static String centred(Device phone) {
        Matcher element = ELEMENT.matcher(phone.screen());
        while (element.find()) {
            // An element is centred when x plus half its width, by integer division, equals
            // CENTRE_X exactly; for example x 110 and width 100 give 110 + 50 = 160.
            if (Integer.parseInt(element.group(2)) + Integer.parseInt(element.group(3)) / 2 == (int) CENTRE_X) {
                return element.group(1);
            }
        }
        // The whole dump goes into the error, so a snap that stopped a few pixels short shows up
        // in the report.
        throw new AssertionError("nothing centred:\n" + phone.screen());
    }

    /** The number on the centred shop car. */
    private static int badge(Device phone) {
        Matcher badge = BADGE.matcher(phone.screen());
        // The dump is the assertion message, so a missing badge shows what was on screen.
        assertTrue(phone.screen(), badge.find());
        return Integer.parseInt(badge.group(1));
    }

    /**
     * A finger on the game: down at the first x, held past a long press, moved through the others, lifted.
     * Returns the carousel's scroll at each x.
     */
    private static float[] longPressAndDrag(Device phone, float... xs) {
        // The pane is fetched once and its visual scroll is sampled after the hold and after each
        // segment, giving one entry per x.
        SpeedDiscreteScrollPane carousel = Scene.find(phone, SpeedDiscreteScrollPane.class);
        float[] scroll = new float[xs.length];
        touch(phone, MotionEvent.ACTION_DOWN, xs[0]);
        // The finger stays down 1.3 s before it moves, long enough for the long press.
        phone.waitSeconds(1.3f);
        scroll[0] = carousel.getVisualScrollX();
        for (int i = 1; i < xs.length; i++) {
            // Each segment is split into ten equal moves, one frame apart; from 160 to 100 the
            // moves land at 154, 148 and so on down to 100.
            for (int step = 1; step <= 10; step++) {
                touch(phone, MotionEvent.ACTION_MOVE, xs[i - 1] + (xs[i] - xs[i - 1]) * step / 10);
                phone.frames(1);
            }
            scroll[i] = carousel.getVisualScrollX();
        }
        // The finger lifts where the last segment ended, and one more frame lets the lift be
        // handled before the caller checks the model.
        touch(phone, MotionEvent.ACTION_UP, xs[xs.length - 1]);
        phone.frames(1);
        return scroll;
    }

    private static void touch(Device phone, int action, float x) {
        // Dispatching to the view of the libGDX Android backend feeds the game's input the way a
        // real finger does.
        View view = ((AndroidGraphics) phone.app().getGraphics()).getView();
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; Android counts y down from the view's top, so
        // CAROUSEL_Y, counted from the bottom, is subtracted from the view's height.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() - CAROUSEL_Y, 0);
        view.dispatchTouchEvent(event);
        // MotionEvent.obtain takes the event from a pool, and recycle hands it back once
        // dispatched.
        event.recycle();
    }

    @Test
    public void swipesMoveTheCarouselOneElementAndSnap() {
        // With no extra energy the carousel opens on Jo.
        Device phone = withJo(0);
        assertEquals("Jo", centred(phone));
        // A 150 px drag from right to left advances exactly one element, and each wait lets the
        // snap settle before the dump is read.
        phone.drag(250, CAROUSEL_Y, 100, CAROUSEL_Y);
        phone.waitSeconds(0.5f);
        assertEquals("Shop", centred(phone));
        phone.drag(250, CAROUSEL_Y, 100, CAROUSEL_Y);
        phone.waitSeconds(0.5f);
        assertEquals("Sofy", centred(phone));
        // The drag the other way steps back one element.
        phone.drag(100, CAROUSEL_Y, 250, CAROUSEL_Y);
        phone.waitSeconds(0.5f);
        assertEquals("Shop", centred(phone));
    }

    @Test
    public void tappingAnElementScrollsToIt() {
        Device phone = withJo(0);
        phone.tap(300, CAROUSEL_Y); // the car's left edge
        phone.waitSeconds(0.5f);
        assertEquals("Shop", centred(phone));
        phone.tap(305, CAROUSEL_Y); // Sofy's left edge
        phone.waitSeconds(0.5f);
        assertEquals("Sofy", centred(phone));
        // Once centred, Sofy's name also appears as a quoted label.
        Play.shows(phone, "\"Sofy\"");
    }

    @Test
    public void tappingACollectorCollectsItsEnergyWhichFliesToTheCounter() {
        Device phone = withJo(0);
        // Jo is left 2.5 s to gather a value above zero.
        phone.waitSeconds(2.5f);
        BigInteger value = collector(0).getValue();
        assertTrue(value.signum() > 0);
        BigInteger energy = model().getEnergy();
        phone.tap(CENTRE_X, CAROUSEL_Y);
        // The collected value is added at once, since the model is checked right after the tap
        // with no wait.
        assertEquals(energy.add(value), model().getEnergy());
        assertEquals(BigInteger.ZERO, collector(0).getValue());

        boolean towardsCounter = false;
        // Polls up to 120 times, 0.02 s apart or about 2.4 s, and stops at the first frame with a
        // visible 24 px image right of x 240 and above y 350; the |= keeps a match once seen.
        for (int step = 0; step < 120 && !towardsCounter; step++) {
            phone.waitSeconds(0.02f);
            for (Actor actor : phone.stages().get(0).getActors()) {
                towardsCounter |= actor instanceof Image && actor.isVisible() && actor.getWidth() == 24
                        && actor.getX() > 240 && actor.getY() > 350;
            }
        }
        assertTrue("an energy icon flies to the counter", towardsCounter);
        // Two seconds later no 24 px image may remain on the first stage, visible or not.
        phone.waitSeconds(2);
        for (Actor actor : phone.stages().get(0).getActors()) {
            assertFalse("the energy icons are gone", actor instanceof Image && actor.getWidth() == 24);
        }
    }

    @Test
    public void longPressThenDragCollectsEveryCollectorPassed() {
        Device phone = withJo(0);
        // One item for Sofy starts it producing, so both collectors have energy to collect.
        GameManager.getInstance().addItemForCollector(1, 1);
        // Centring the shop car puts Jo and Sofy on either side of it, and the 3.5 s wait lets
        // both gather energy.
        phone.tap(300, CAROUSEL_Y);
        phone.waitSeconds(3.5f);
        assertEquals("Shop", centred(phone));
        BigInteger jo = collector(0).getValue();
        BigInteger sofy = collector(1).getValue();
        assertTrue(jo.signum() > 0 && sofy.signum() > 0);
        BigInteger energy = model().getEnergy();
        // The finger goes left from the centre twice, then right across the row, so it passes over
        // both collectors.
        float[] scroll = longPressAndDrag(phone, CENTRE_X, 100, 40, 280);
        // moves inside libGDX's 20 px tap square start no pan, as in any drag; then the carousel follows the finger
        assertEquals(42, scroll[1] - scroll[0], 1);
        // By the second segment the pan is under way, so the scroll follows the finger's full 60
        // px.
        assertEquals(60, scroll[2] - scroll[1], 1);
        assertEquals(BigInteger.ZERO, collector(1).getValue());
        assertEquals(BigInteger.ZERO, collector(0).getValue());
        // The energy gained is exactly the two values read before the gesture.
        assertEquals(energy.add(jo).add(sofy), model().getEnergy());
    }

    @Test
    public void arrowsLeadToCollectorsWithEnergyOffTheScreen() {
        // The 1000 energy pays for Sofy after Jo.
        Device phone = withJo(1_000);
        phone.drag(250, CAROUSEL_Y, 100, CAROUSEL_Y);
        phone.waitSeconds(0.5f);
        // With the shop car centred, a tap at x 305 centres Sofy, as in
        // tappingAnElementScrollsToIt.
        phone.tap(305, CAROUSEL_Y);
        phone.waitSeconds(0.5f);
        phone.tap(BUY_X, BUY_Y); // Sofy bought: Angus, the next, joins
        // Jo and Sofy gather energy for 3.5 s, so after the next tap they hold energy off the
        // screen.
        phone.waitSeconds(3.5f);
        phone.tap(300, CAROUSEL_Y);
        phone.waitSeconds(0.5f);
        assertEquals("Angus", centred(phone));
        // Read as x, y, width and height like the ELEMENT pattern, this image spans x 4 to 33 and
        // y 80 to 108, and the taps at (18, 94) hit about its middle.
        Play.shows(phone, "  Image - 4 80 29 28");
        // Each tap on the left arrow centres the next collector with energy to the left: first
        // Sofy, then Jo.
        phone.tap(18, 94);
        phone.waitSeconds(0.5f);
        assertEquals("Sofy", centred(phone));
        phone.tap(18, 94);
        phone.waitSeconds(0.5f);
        assertEquals("Jo", centred(phone));
        // The arrow on the right leads back from Jo to Sofy.
        phone.tap(301, 94);
        phone.waitSeconds(0.5f);
        assertEquals("Sofy", centred(phone));
    }

    @Test
    public void theEnergyButtonBuysAnItemAndRepeatsWhileHeld() {
        // 10000 energy funds several purchases while the button is held.
        Device phone = withJo(10_000);
        assertEquals(1, collector(0).getItemsCount());
        BigInteger energy = model().getEnergy();
        phone.hold(BUY_X, BUY_Y, 1.3f);
        phone.waitSeconds(0.3f);
        long items = collector(0).getItemsCount();
        // Holding for 1.3 s and then waiting 0.3 s must repeat the purchase at least three times
        // on top of Jo's first item.
        assertTrue("held, it bought " + (items - 1), items >= 4);
        CollectorData jo = GameConfig.getInstance().getIdiots().get(0);
        BigInteger spent = BigInteger.ZERO;
        // With n items already owned, the next one costs price times e to the power
        // priceMultiplier times (n - 1), truncated toward zero; with 4 items the sum runs over n =
        // 1, 2, 3, and its first term is the plain price.
        for (long n = 1; n < items; n++) {
            spent = spent.add(jo.price.multiply(BigDecimal.valueOf(Math.exp(jo.priceMultiplier * (n - 1)))).toBigInteger());
        }
        assertEquals(energy.subtract(spent), model().getEnergy());
        // The new item count shows as a quoted label.
        Play.shows(phone, "\"" + items + "\"");
    }

    @Test
    public void theDrugsButtonBuysAnItemForDrugsOrOpensTheDonateShop() {
        Device phone = withJo(0);
        BigInteger drugs = model().getDrugs();
        phone.tap(DRUGS_X, BUY_Y);
        phone.waitSeconds(0.3f);
        assertEquals(2, collector(0).getItemsCount());
        // The balance must drop by exactly the collector's drugs price as read after the purchase.
        assertEquals(drugs.subtract(collector(0).getDrugsPrice()), model().getDrugs());
        // Adding the negation sets the drugs to exactly zero, whatever the balance was.
        model().addDrugs(model().getDrugs().negate());
        phone.tap(DRUGS_X, BUY_Y);
        phone.waitSeconds(0.5f);
        // With no drugs the item count stays at 2, and the donate shop opens instead.
        assertEquals(2, collector(0).getItemsCount());
        Play.shows(phone, "DonateShopActor");
    }

    @Test
    public void shortOfEnergyTheRebuyPopupBuysForDrugs() {
        Device phone = withJo(0);
        // Buying Jo used up all the energy, so the energy button cannot pay.
        assertEquals(BigInteger.ZERO, model().getEnergy());
        phone.tap(BUY_X, BUY_Y);
        phone.waitSeconds(0.5f);
        Play.shows(phone, "RebuyActor");
        phone.tap(40, 20); // ×
        phone.waitSeconds(0.5f);
        assertFalse(phone.screen().contains("RebuyActor"));
        // A second tap opens the popup again, and this time its continue button pays with drugs.
        phone.tap(BUY_X, BUY_Y);
        phone.waitSeconds(0.5f);
        Play.shows(phone, "\"Get drugs and continue\"");
        BigInteger drugs = model().getDrugs();
        phone.tap(CENTRE_X, 20); // continue
        phone.waitSeconds(0.5f);
        assertEquals(2, collector(0).getItemsCount());
        assertEquals(drugs.subtract(collector(0).getDrugsPrice()), model().getDrugs());
        assertFalse(phone.screen().contains("RebuyActor"));
    }

    @Test
    public void aPurchaseFliesAPlusOne() {
        // The one-second wait lets any label from buying Jo fly off before the first check.
        Device phone = withJo(1_000);
        phone.waitSeconds(1);
        assertFalse(phone.screen().contains("\"+1\""));
        phone.tap(BUY_X, BUY_Y);
        // The label appears within 0.2 s of the tap and is gone a second later.
        phone.waitSeconds(0.2f);
        Play.shows(phone, "\"+1\"");
        phone.waitSeconds(1);
        assertFalse(phone.screen().contains("\"+1\""));
    }

    @Test
    public void theTenthItemExplainsItsBoost() {
        Device phone = withJo(1_000);
        // Jo holds 1 item from withJo, and 8 more make 9, so the tap buys the tenth.
        GameManager.getInstance().addItemForCollector(0, 8);
        assertFalse(phone.screen().contains("BoostExplanationActor"));
        phone.tap(BUY_X, BUY_Y);
        phone.waitSeconds(1.5f);
        Play.shows(phone, "BoostExplanationActor");
        Play.shows(phone, "\"Faster\"");
    }

    @Test
    public void theShopCarCountsAffordableBoostsAndOpensTheShop() {
        Device phone = withJo(0);
        // BADGE only matches the shop car at bounds where 107 + 106 / 2 = 160, that is, centred,
        // so the car is centred first.
        phone.tap(300, CAROUSEL_Y);
        phone.waitSeconds(0.5f);
        assertEquals("Shop", centred(phone));
        int count = GameManager.getInstance().getShopBoostCounts();
        assertEquals(count, badge(phone));
        // 1000 more energy makes exactly one more boost affordable, and after 3.5 s both the
        // manager's count and the badge show it.
        model().addEnergy(1_000);
        phone.waitSeconds(3.5f);
        assertEquals(count + 1, GameManager.getInstance().getShopBoostCounts());
        assertEquals(count + 1, badge(phone));
        phone.tap(CENTRE_X, CAROUSEL_Y);
        phone.waitSeconds(0.5f);
        Play.shows(phone, "ShopActor");
    }
}
