/*
 * Drives the offline-bonus popup end to end on the simulated phone. awayFor fakes an absence by
 * moving the model's pause and update timestamps back between a pause and a resume. The test then
 * claims each of the three multipliers in turn and checks energy, drugs and the ad log after each
 * claim.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.view.actors.OfflineBonusActor;
import com.torromex.host.Device;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline bonus: after a long absence the idiots' offline energy is offered tripled for drugs, doubled after an ad, or as it is. */
@RunWith(RobolectricTestRunner.class)
public class OfflineBonusJobsTest {

    /** The phone leaves the app and comes back {@code seconds} later: the app's pause and update times move back by that much. */
    static void awayFor(Device phone, long seconds) {
        // Pausing first makes the model record the pause time that the next lines shift.
        phone.pause();
        GameModel model = Scene.model();
        // Seconds become milliseconds: an absence of 600 s moves both timestamps back by 600_000.
        model.setTimeOnPause(model.getTimeOnPause() - seconds * 1000);
        model.setTimeUpdate(model.getTimeUpdate() - seconds * 1000);
        // On resume the model sees the shifted timestamps as a real gap of that length.
        phone.resume();
    }

    @Test
    public void afterALongAbsenceTheOfflineEnergyIsTakenTripledForDrugsDoubledAfterAnAdOrAsItIs() {
        Device phone = Jobs.afterTutorial(null);
        GameManager game = GameManager.getInstance();
        GameModel model = Scene.model();
        GameConfig config = GameConfig.getInstance();
        // Collector 0 gets three items and collector 1 gets one, so both produce energy during the
        // absence.
        game.addItemForCollector(0, 3);
        game.addItemForCollector(1, 1);
        // The order matters: the ad check at the end of each round is cumulative, and only the
        // middle multiplier is expected to show an ad.
        for (long times : new long[]{config.getLargeBonus(), config.getMiddleBonus(), 1}) {
            game.collectIncome(0);
            game.collectIncome(1);
            // Twice the configured threshold, so the absence is clearly long enough to trigger the
            // offer.
            awayFor(phone, 2 * config.getBackgroundTimeForOfflineBonus());
            // Waits up to 15 s for the popup; on failure the screen dump becomes the message.
            assertTrue(phone.screen(), Play.until(phone, 15, () -> Scene.shows(phone, OfflineBonusActor.class)));
            Collector first = model.getCollectorById(0);
            BigInteger offline = first.getFirstLaunchCollectedEnergy();
            BigInteger value = first.getValue();
            BigInteger drugs = model.getDrugs();
            assertTrue(offline.signum() > 0);
            // Recorded before the tap because the log accumulates across rounds; the expectation
            // below ORs this earlier state in.
            boolean ads = Shell.log("UnityAds").contains("ad shown");

            // The popup's buttons are found by their "×" label, e.g. "×1" for taking the energy as
            // it is.
            Scene.tap(phone, Scene.label(Scene.find(phone, OfflineBonusActor.class), "×" + times));
            phone.waitSeconds(0.5f);
            assertFalse(Scene.shows(phone, OfflineBonusActor.class));
            // The offline energy already counts once in the collector's value, so a multiplier
            // adds (times − 1) more; with times 3 and offline 100 the value rises by 200, and with
            // times 1 it does not change.
            assertEquals(value.add(offline.multiply(BigInteger.valueOf(times - 1))), first.getValue());
            // Only the largest multiplier is paid for, at the configured large price; the other
            // two leave the drug count unchanged.
            assertEquals(times == config.getLargeBonus() ? drugs.subtract(BigInteger.valueOf(config.getLargePrice())) : drugs,
                    model.getDrugs());
            assertEquals(ads || times == config.getMiddleBonus(), Shell.log("UnityAds").contains("ad shown"));
        }
    }
}
