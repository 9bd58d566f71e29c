/*
 * Drives the rate dialog on the simulated phone while also capturing everything printed to
 * System.out, which is how the phone reports the intents it starts. The before and after methods
 * install and then remove an output stream that writes each byte to both the original stream and a
 * buffer. The tests tap stars by position and then search the buffer for the store-page intent or
 * the mail intent.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torromex.animarium.controller.GameManager;
import com.torromex.host.Device;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rate dialog that chest openings bring up. */
@RunWith(RobolectricTestRunner.class)
public class RateJobsTest {
    /**
     * The original stream, kept so it can be restored after the test and so output still reaches
     * the console.
     */
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void alsoKeepWhatThePhonePrints() {
        // Writes each byte to both destinations; autoflush is on so that printed lines reach the
        // console promptly.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                printed.write(b);
            }
        }, true));
    }

    @After
    public void restoreOut() {
        // Restoring the stream stops later tests from writing into this test's buffer.
        System.setOut(out);
    }

    private static void tapStar(Device phone, int stars) {
        // Star n is tapped at x = 35 + 50n − 25, so 4 stars gives 210 and 2 stars gives 110.
        phone.tap(35 + 50 * stars - 25, 90);
        // The wait grows with the star count, e.g. 1.3 s after 4 stars.
        phone.waitSeconds(0.2f * stars + 0.5f);
    }

    @Test
    public void anOpenedChestBringsTheDialogAndHighStarsOpenTheStorePage() {
        Device phone = ChestJobsTest.start();
        // With the threshold at 1, the next chest opening brings up the dialog.
        GameManager.getInstance().getGameModel().setNeedOpenChestsForRate(1);
        ChestJobsTest.liftChest(phone);
        ChestJobsTest.liftChest(phone);
        ChestJobsTest.tapSlot(phone, 1);
        phone.tap("Open now");
        phone.waitSeconds(1.5f);
        ChestJobsTest.pageThroughTheShow(phone);
        Play.shows(phone, "Do you like the game?");
        tapStar(phone, 4);
        // Four stars must print a VIEW intent for the game's store page.
        assertTrue(printed.toString().contains("phone: intent android.intent.action.VIEW market://details?id=com.torromex.animarium"));
        Play.shows(phone, "Thank you!");
        assertFalse(phone.screen().contains("RateActor"));
        // After a high rating the model marks the game as rated.
        assertTrue(GameManager.getInstance().getGameModel().isAlreadyRated());
    }

    @Test
    public void lowStarsOfferFeedbackByMailAndLaterOrATapOutsideCloseTheDialog() {
        Device phone = ChestJobsTest.start();
        // The rate event brings up the dialog without opening a chest.
        GameManager.getInstance().sendRateEvent();
        phone.waitSeconds(0.5f);
        tapStar(phone, 2);
        // Two stars must not open the store page; the dialog offers feedback by mail instead.
        assertFalse(printed.toString().contains("market://"));
        phone.tap("Write to us");
        phone.waitSeconds(0.5f);
        assertTrue(printed.toString().contains("phone: intent android.intent.action.SENDTO mailto: "
                + "android.intent.extra.EMAIL=[support@example.com] android.intent.extra.SUBJECT=Feedback"));

        GameManager.getInstance().sendRateEvent();
        phone.waitSeconds(0.5f);
        phone.tap("Later");
        phone.waitSeconds(0.5f);
        // "Later" closes the dialog.
        assertFalse(phone.screen().contains("RateActor"));

        GameManager.getInstance().sendRateEvent();
        phone.waitSeconds(0.5f);
        Play.shows(phone, "Do you like the game?");
        // A tap outside the dialog also closes it.
        phone.tap(160, 420);
        phone.waitSeconds(0.5f);
        assertFalse(phone.screen().contains("RateActor"));
        assertFalse(printed.toString().contains("market://"));
    }
}
