/*
 * Tests the main screen's falling events and the time-skip overlay by forcing their timers and
 * tapping what falls. dueNow zeroes a private countdown on the current screen by reflection, so
 * the event fires on the next update instead of after its usual delay. tapFalling then polls the
 * first stage until a matching actor's centre is well inside the screen and taps there. Each test
 * starts from ChestJobsTest.start and reads the model through ChestJobsTest.model.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Chest;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.view.actors.BigEnergyActor;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.host.Device;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What falls from the sky (the big energy, the clock and its time shift) and the time-waste overlay. */
@RunWith(RobolectricTestRunner.class)
public class FallingEventsJobsTest {

    /** The main screen's countdown {@code field} to its next falling event runs out now. */
    private static void dueNow(Device phone, String field) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on the screen's own class, not inherited
        // ones, and throws if the name is not there.
        Field next = phone.currentScreen().getClass().getDeclaredField(field);
        next.setAccessible(true);
        next.setFloat(phone.currentScreen(), 0);
    }

    /** Taps the falling actor that {@code falling} picks once it is well inside the screen. */
    private static void tapFalling(Device phone, Predicate<Actor> falling) {
        // Up to 200 polls 0.05 s apart, about 10 s of game time; only the direct children of the
        // first stage's root are checked.
        for (int i = 0; i < 200; i++) {
            for (Actor actor : phone.stages().get(0).getActors()) {
                // The centre is converted to stage coordinates, which the tap uses.
                Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
                // The margins keep the tap away from the edges, where the actor may be partly off
                // screen.
                if (falling.test(actor) && centre.x > 20 && centre.x < 300 && centre.y > 120 && centre.y < 480) {
                    phone.tap(centre.x, centre.y);
                    return;
                }
            }
            phone.waitSeconds(0.05f);
        }
        throw new AssertionError("nothing fell into the screen:\n" + phone.screen());
    }

    @Test
    public void aFallingBigEnergyPaysItsShareOfEnergyWhenTapped() throws ReflectiveOperationException {
        Device phone = ChestJobsTest.start();
        ChestJobsTest.model().addEnergy(990);
        dueNow(phone, "nextEnergyFlyEvent");
        tapFalling(phone, actor -> actor instanceof BigEnergyActor);
        // The assertion expects 1000 energy before the tap and a reward equal to the configured
        // share of it, truncated; a share of 0.1 would give 100 and a total of 1100.
        BigInteger reward = BigInteger.valueOf((long) (1000 * GameConfig.getInstance().getFlyRewardPercent()));
        assertEquals(BigInteger.valueOf(1000).add(reward), ChestJobsTest.model().getEnergy());
        phone.waitSeconds(0.5f);
        Play.shows(phone, "\"" + reward + "\"");
    }

    @Test
    public void aFallingClockOffersToMoveTimeAndMovesItAfterTheAd() throws ReflectiveOperationException {
        Device phone = ChestJobsTest.start();
        ChestJobsTest.liftChest(phone);
        Chest chest = ChestJobsTest.model().getChests()[0];
        // A 200 s opening time, reset and started, gives the clock a running chest to shorten.
        chest.getChestOpenTimer().setReloadTime(200);
        chest.getChestOpenTimer().reset();
        GameManager.getInstance().startOpenChest(chest);

        dueNow(phone, "nextTimeFlyEvent");
        // The clock is matched as an Image of exactly that class, not a subclass, 72 px wide.
        tapFalling(phone, actor -> actor.getClass() == Image.class && actor.getWidth() == 72);
        phone.waitSeconds(0.5f);
        Play.shows(phone, "TimeEventActor");
        Play.shows(phone, "Move time by ");
        phone.tap("Move time");
        phone.waitSeconds(0.5f);
        // Moving time finishes the chest at once.
        assertEquals("the chest's 200 s went by", Chest.State.READY, chest.getState());
        // The result overlay stays about 3.6 s, then closes.
        phone.waitSeconds(3.6f);
        Play.shows(phone, "m have passed");
        assertFalse(phone.screen().contains("TimeEventActor"));
    }

    @Test
    public void theTimeWasteOverlayShowsTheSkippedTimeThenCloses() {
        Device phone = ChestJobsTest.start();
        // Publishing OPEN_SHOP on the blackout stream opens the shop without a tap.
        MainScreenEvents.instance().getBlackouts().onNext(Blackout.OPEN_SHOP);
        phone.waitSeconds(0.5f);
        phone.tap(223, 26);
        phone.waitSeconds(1f);
        phone.tap("Skip 10m");
        phone.waitSeconds(0.5f);
        phone.tap(160, 20);
        phone.waitSeconds(0.5f);
        Play.shows(phone, "TimeWasteActor");
        phone.waitSeconds(3.6f);
        Play.shows(phone, "10m have passed");
        assertFalse(phone.screen().contains("TimeWasteActor"));
    }
}
