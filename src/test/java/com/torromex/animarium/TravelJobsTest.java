/*
 * Plays one travel from start to end. It gives one item to each collector the config opens for a
 * sacrifice, opens the travel, taps each waiting idiot onto the aircat, and waits for the
 * sacrifice count to reach one. It then checks that the gained brains show as a label, that one
 * part arrived and that Jo's items are used up. waitingIdiot picks the target of each tap.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.view.actors.IdiotActor;
import com.torromex.animarium.view.actors.TravelActor;
import com.torromex.host.Device;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The travel: the aircat takes the idiots away and brings back brains and a part of an idiot. */
@RunWith(RobolectricTestRunner.class)
public class TravelJobsTest {

    /** The idiot still waiting in the travel's row nearest the middle of the screen. */
    static IdiotActor waitingIdiot(TravelActor travel) {
        IdiotActor nearest = null;
        float distance = Float.MAX_VALUE;
        for (IdiotActor idiot : Scene.all(travel, IdiotActor.class)) {
            float x = idiot.localToStageCoordinates(new Vector2(idiot.getWidth() / 2, 0)).x;
            // Only idiots whose parent's parent is a Table count, and 160 is taken as the screen's
            // middle x. Once every idiot has been tapped none qualify, so null comes back.
            if (idiot.getParent().getParent() instanceof Table && Math.abs(x - 160) < distance) {
                nearest = idiot;
                distance = Math.abs(x - 160);
            }
        }
        return nearest;
    }

    @Test
    public void theAircatTakesTheIdiotsTappedAwayAndBringsBackBrainsAndAPart() {
        Device phone = Jobs.afterTutorial(null);
        GameModel model = Scene.model();
        model.setShowTravelScreens(true);
        int idiots = GameConfig.getInstance().getOpenIdiotsForSacrifice();
        for (int i = 0; i < idiots; i++) {
            GameManager.getInstance().addItemForCollector(i, 1);
        }
        phone.waitSeconds(1.2f);
        BigInteger brains = model.getBrains();
        phone.tap(220, 470);
        phone.waitSeconds(0.5f);
        TravelActor travel = Scene.find(phone, TravelActor.class);
        phone.tap("Start");
        phone.waitSeconds(0.5f);
        for (int i = 0; i < idiots; i++) {
            Scene.tap(phone, waitingIdiot(travel));
            phone.waitSeconds(0.9f);
        }
        assertEquals(null, waitingIdiot(travel));
        // The sacrifice completes some time after the last tap. until polls for up to 15 seconds,
        // and the dump is the failure message.
        assertTrue(phone.screen(), Play.until(phone, 15, () -> model.getSacrificeCount() == 1));

        BigInteger gained = model.getBrains().subtract(brains);
        assertTrue(gained.signum() > 0);
        // The gain is computed from the model, so the label must show exactly that difference with
        // a plus sign.
        Play.showsWithin(phone, 1, "\"+" + gained + "\"");
        assertEquals(1, model.getParts());
        assertEquals(0, model.getCollectorById(0).getItemsCount());
        phone.tap(160, 300);
        phone.waitSeconds(0.5f);
        assertFalse(Scene.shows(phone, TravelActor.class));
    }
}
