/*
 * Checks against the model alone, without the app, when the offline-bonus offer appears and what
 * it holds. Offers are captured by subscribing to the main screen's blackout events and keeping
 * the value of each OFFLINE_BONUS event. A short absence must be absorbed as an ordinary tick, and
 * each long absence must offer only what was produced while away.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.model.tutorial.Tutorial;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineBonusRulesTest {

    @Test
    public void theBonusIsOfferedAfterALongAbsenceForWhatThatSessionProducedOnly() throws Exception {
        GameModel model = Rules.newGame();
        GameManager game = GameManager.getInstance();
        model.setTutorialStep(Tutorial.END);
        // One item for collector 0 gives the model a producer whose value the offers can be
        // compared against.
        game.buyItemForCollector(0);
        model.act(0.1f); // the first session's first tick
        List<BigInteger> offered = new ArrayList<>();
        // Each OFFLINE_BONUS blackout carries the offered energy as its value, collected here in
        // arrival order.
        MainScreenEvents.instance().getBlackouts()
                .filter(blackout -> blackout == Blackout.OFFLINE_BONUS)
                .subscribe(blackout -> offered.add((BigInteger) blackout.getValue()));

        // 10 s away, under backgroundTimeForOfflineBonus: the gap is played as a tick, no offer
        model.resetFirstLaunch();
        // Background time is in milliseconds, so 10 s.
        model.setBackgroundTime(10_000);
        long timeUpdate = model.getTimeUpdate();
        model.act(0.1f);
        assertTrue(offered.isEmpty());
        // The short gap is added to the update time rather than offered.
        assertTrue(model.getTimeUpdate() - timeUpdate >= 10_000);
        // The 10 s tick alone fills the collector.
        assertTrue(model.getCollectorById(0).isFull());

        for (int session = 0; session < 2; session++) {
            // Collecting first empties the collector, so the value compared below is only what
            // this session made.
            game.collectIncome(0);
            model.resetFirstLaunch();
            // 120_000 ms, that is 2 minutes, which is over the threshold.
            model.setBackgroundTime(120_000);
            model.act(120); // the catch-up after 2 min away
            assertEquals(session + 1, offered.size());
            // The offered amount must equal the collector's value after the catch-up; income
            // collected in earlier sessions is not offered again.
            assertEquals("what Jo made while away", model.getCollectorById(0).getValue(), offered.get(session));
        }
    }
}
